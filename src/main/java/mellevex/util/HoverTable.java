package mellevex.util;

import mellevex.imsession.IMSession;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

/**
 * Produces JS code to display a hover table in a dynamically generated
 * (JSP application) Web page. The table is statically placed by the page's
 * author, but the content depends on user's actions, i.e. it is filled
 * dynamically.
 *
 */
public class HoverTable
{
    /**
     * A message to appear in the hover table.
     */
    public static class Message
    {
        /** Message ID identifier.<br>
            It is used as the tr id (HTML parlance) in the generated JS code.<br>
            It is good to generate it unique, but not critical. */
        String m_id;
        
        /** Icon to appear before the message text.<br>
            If null, no icon will appear.<br>
            It is passed to JSHelper.getJsImage(...). */
        String m_icon;

        /** Message color (must be known by browsers). */
        String m_color;
        
        /** The message text. */
        String m_message;
        
        /** Set to true if the message is to appear in bold. */
        boolean m_bIsBold = true;
        
        /** Create a hover table message.
            @param id ID identifier. 
            @param icon The icon to appear before the message.
            @param color The message color.
            @param message the message */
        public Message( final String id, final String icon, final String color, final String message )
        {
            m_id = id;
            m_icon = icon;
            m_color = color;
            m_message = message;
        }
   
        /** Counter for generated message ids (guarded by the class object). */
        private static long MSGCOUNTER = 0;
        
        private static synchronized String generateID()
        {
            MSGCOUNTER++;
            return "HoverTr_" + MSGCOUNTER;
        }
        
        /** Create a message with a dynamically generated id,
            black text and no icon. */
        public Message( final String message )
            { this( HoverTable.Message.generateID(), null, "black",  message ); }
        
        /**
         * @return the m_id
         */
        public String getId()
        { return m_id; }


        /**
         * @param isBold the m_bIsBold to set
         */
        public void setBold(boolean isBold)
        { m_bIsBold = isBold; }

        /** Print the icon (if there is one). */
        public String getIcon( final IMSession imses )
        {
            if ( null != m_icon )
            {
                return "&nbsp;&nbsp;" + JSHelper.getJsImage( imses, m_icon, "" );
            }
            else
            {
                return "";
            }
        }
        
        /** Print the message (with the desired color). */
        public String getMessage()
        {
            String tString = m_message;

            if ( m_color != null )
            {
                tString = "<font color=\"" + m_color + "\">" + tString + "</font>";
            }
            if ( m_bIsBold )
            {
                tString = "<b>" + tString + "</b>";
            }

            return tString;
        }
    }

    /**
     * Type of x/y offset: absolute, relative to mouse cursor,
     * relative to element top left...
     */
    public enum OffsetType
    {
        ABSOLUTE, MOUSE, ELEMENT_TOPLEFT, ELEMENT_BOTTOMRIGHT
    }

    /** Encapsulates the position of a hover table. */
    public static class Position
    {
        /** Type of the x offset. */
        OffsetType m_xType;
        /** Type of the y offset. */
        OffsetType m_yType;
        
        /** The horizontal offset of the hover message div.
         *  May be relative to mouse, relative to element,
         *  absolute... */
        int m_xOffset;
        /** The vertical offset of the hover message div.
         *  May be relative to mouse, relative to element,
         *  absolute... */
        int m_yOffset;
        
        /**
         * The position of the message div is done by the shown equations:
         * // x = xType + xOffset, y = yType + yOffset.
         * @param xType type of x (determines the x relative to)
         * @param xOffset x offset
         * @param yType type of y (determines the y relative to)
         * @param yOffset y offset
         */
        public Position( OffsetType xType, int xOffset, OffsetType yType, int yOffset )
        {
            m_xType = xType; m_yType = yType;
            m_xOffset = xOffset; m_yOffset = yOffset;
        }

        /** @return true if the mouse event object is needed. */
        boolean needMouse()
        { return m_xType == OffsetType.MOUSE || m_yType == OffsetType.MOUSE; }
        
        /** @return true if the src element object is needed. */
        boolean needElement()
        { return m_xType == OffsetType.ELEMENT_TOPLEFT || m_yType == OffsetType.ELEMENT_TOPLEFT
                || m_xType == OffsetType.ELEMENT_BOTTOMRIGHT || m_yType == OffsetType.ELEMENT_BOTTOMRIGHT; }
        
        /** @return the parameters of the JavaScript function */
        String getFuncArgs()
        {
            StringBuffer result = new StringBuffer();
            
            if ( needMouse() ) result.append( "mouse, " );
            if ( needElement() ) result.append( "elem, " );
            
            return result.toString();
        }
        
        /** @return the arguments of the JavaScript function call */
        String getCallArgs()
        {
            StringBuffer result = new StringBuffer();
            
            if ( needMouse() ) result.append( "event, " );
            if ( needElement() ) result.append( "this, " );
            
            return result.toString();
        }
            
        /** Print a JS expression that assigns the x position to a given expression.
         *  @param out output writer
         *  @param lhs the left hand side of the assignment equation
         */
        void printAssignmentX( Writer out, String lhs )
            throws IOException
        {
            out.write( "    " );
            
            if ( m_xType == OffsetType.ABSOLUTE )
                out.write( lhs + " = " + m_xOffset + "\n" );
            else if ( m_xType == OffsetType.MOUSE )
            {
                out.write( "var x = (typeof mouse.x == 'undefined') ? mouse.pageX : mouse.x;" );
                out.write( lhs + " = x + " + m_xOffset + "\n" );                
            }
            else
            {
                final String left = "calcElementLeft( elem )";
                
                if ( m_xType == OffsetType.ELEMENT_TOPLEFT )
                {
                    out.write( lhs + " = " + left + " + " + m_xOffset + "\n" );
                }
                else
                {
                    out.write( lhs + " = " + left + " + elem.offsetWidth + " + m_xOffset + "\n" );
                }
            }            
        }
            
        /** Print a JS expression that assigns the y position to a given expression.
         *  @param out output writer
         *  @param lhs the left hand side of the assignment equation
         */
        void printAssignmentY( Writer out, String lhs )
            throws IOException
        {
            out.write( "    " );
            
            if ( m_yType == OffsetType.ABSOLUTE )
                out.write( lhs + " = " + m_yOffset + "\n" );
            else if ( m_yType == OffsetType.MOUSE )
            {
                out.write( "var y = (typeof mouse.y == 'undefined') ? mouse.pageY : mouse.y;" );
                out.write( lhs + " = y + " + m_yOffset + "\n" );                
            }
            else
            {
                final String top = "calcElementTop( elem )";
                
                if ( m_yType == OffsetType.ELEMENT_TOPLEFT )
                {
                    out.write( lhs + " = " + top + " + " + m_yOffset + "\n" );
                }
                else
                {
                    out.write( lhs + " = " + top + " + elem.offsetHeight + " + m_yOffset + "\n" );
                }
            }            
        }
    }

    /** HoverTable ID counter.
        It is used to generate the div id (HTML parlance) in the generated JS code.
     *  It is good to generate it unique, but not critical. */
    private static long COUNTER = 0;
    
    private static synchronized String generateID()
    {
        COUNTER++;
        return "Hover_" + COUNTER;
    }
   
    /** Vector of all messages to be displayed. */
    Vector<Message> m_messages = new Vector<Message>();
    
    /** div id. */
    String m_divId;
    
    /** div position. */
    Position m_position;
    
    /** Create a hover table which will position the message table according
        to the given position and will show the group of messages
        (tr elements) requested on mouse over.
        @param divId div id.
        @param position The position of the hover div.
     */
    public HoverTable( final String divId, final Position position )
    {
        m_divId = divId;
        m_position = position;
    }

    /** Create a HoverTable with a dynamically generated div id.
        @param position The position of the hover div.
     */
    public HoverTable( final Position position )
    {
        this( HoverTable.generateID(),  position );
    }

    /** Add a message to this hover table. A message (tr) is identified
        by its ID, which is used to select the messages to be shown. */
    public boolean add( final Message msg )
        { return m_messages.add( msg ); }
    
    /** Print the JS code for this hover table.
     *  It consists of:
     *  (i) A definition of JS array with message ids (enumeration of all (tr) tags.
     *  (ii) A hover table display function.
     *  (iii) A hover table hide function.
     */
    public void printJS( final IMSession imses )
        throws IOException
    {
        final JspWriter out = imses.out;

        out.println( "<script type=\"text/javascript\">" );
        
        // Enumerate all tr elements for (un-)hiding.
        out.print( "  var allTrs = new Array(" );
        boolean bFirst = true;
        for ( Message msg : m_messages )
        {
            if ( bFirst )
            {
                bFirst = false;
            }
            else
            {
                out.print( ", " );
            }                    
            out.print( "\"" + msg.getId() + "\"" );
        }
        out.println( " );" );
        
        // ShowPopup function: position the display DIV of hover table
        // at the mouse or element position and display the message group
        // (tr) given by the message ids.
        out.println( "  function ShowPopup( "  + m_position.getFuncArgs() + "trs) {" );
        out.println( "    hp = document.getElementById(\"" + m_divId + "\");" );
        m_position.printAssignmentY( out, "hp.style.top" );
        m_position.printAssignmentX( out, "hp.style.left" );
        out.println( "    hp.style.visibility = \"Visible\";" );
        out.println( "    for (var i = 0; i < trs.length; i++) {" );
        out.println( "      var obj = document.getElementById( trs[i] );" );
        out.println( "      if ( obj ) {" );

        // MSIE uses style.display instead of style.visibility.
        if ( imses.bIsMSIE )
        {
            out.println( "        obj.style.display = \"inline\";" );
        }
        else
        {
            out.println( "        obj.style.visibility = \"visible\";" );
        }
        
        out.println( "      }" );
        out.println( "    }" );
        out.println( "  }" );
        
        // HidePopup function: hide the hover table display DIV
        // and hide all messages.
        out.println( "  function HidePopup() {" );
        out.println( "    hp = document.getElementById(\"" + m_divId + "\");" );
        out.println( "    hp.style.visibility = \"Hidden\";" );
        out.println( "    for (var i = 0; i < allTrs.length; i++) {" );
        out.println( "      var obj = document.getElementById( allTrs[i] );" );
        out.println( "      if ( obj ) {" );
        if ( imses.bIsMSIE )
        {
            out.println( "        obj.style.display = \"none\";" );
        }
        else
        {
            out.println( "        obj.style.visibility = \"collapse\";" );
        }
        out.println( "      }" );
        out.println( "    }" );
        out.println( "  }" );
        
        out.println( "</script>" );
    }

    /**
     * Print only the div which handles the hover table display.
     */
    public void printHoverDiv( final IMSession imses )
        throws IOException
    {
        final JspWriter out = imses.out;

        out.println( "<div id=\"" + m_divId + "\" class=\"ewhover\" style=\"visibility: hidden; position: absolute; top: 26px; left: 28px;\">" );
        out.println( " <center>" );
        out.println( "  <table>" );
        out.println( "   <tbody>" );

        for ( Message msg : m_messages )
        {
            out.print( "    <tr id=\"" + msg.getId() + "\" " );

            // MSIE uses style.display instead of style.visibility.
            if ( imses.bIsMSIE )
            {
                out.println( "style=\"display: none;\">" );
            }
            else
            {
                out.println( "style=\"visibility: collapse;\">" );
            }
            out.print( "     <TD width=\"10%\" align=center style=\"vertical-align: top\">" );
            out.print( msg.getIcon( imses ) );
            out.println( "</TD>" );
            out.print( "     <TD style=\"vertical-align: top;\">" );
            out.print( msg.getMessage() );
            out.println( "</BR></td>" );
            out.println( "    </tr>" );
        }
        
        out.println( "   </tbody>" );
        out.println( "  </table>" );
        out.println( " </center>" );
        out.println( "</div>" );
    }
    
    
    /**
     * Print the link which the hover table belongs to, with the mouse
     * events applied.
     */
    public void printLink( final IMSession imses,
            final Collection<String> tags, final String text )
        throws IOException
    {
        final JspWriter out = imses.out;
        out.print( "<a id=\"" + m_divId + "Link\" style=\"cursor: default;\"" );
        printOnMouseOver( out, tags );
        printOnMouseOut( out );
        out.print( ">" );
        out.print( text );
        out.println( "</a><BR>" );
    }
    
    /**
     * Print the onMouseOver="ShowPopup(...)" part.
     */
    public void printOnMouseOver( final Writer out, final Collection<String> tags )
        throws IOException
    {
        out.write( " onMouseOver=\"ShowPopup(" );
        out.write( m_position.getCallArgs() );
        out.write( "new Array(" );
        boolean bFirst = true;
        for ( String m : tags )
        {
            if ( bFirst )
            {
                bFirst = false;
            }
            else
            {
                out.write( ", " );
            }                    
            out.write( "'" + m + "'" );
        }
        out.write( "));\"" );
   }

    /**
     * Print the onMouseOut part (the part that ends the mouse hover).
     */
    public void printOnMouseOut( final Writer out )
        throws IOException
    {
        out.write( " onMouseOut=\"HidePopup();\"" );
    }
    
}
