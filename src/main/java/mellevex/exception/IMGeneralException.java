/*
 * An error exception whose localized box shows the text in red inside an H3 heading, under a title
 * that defaults to the GENERAL_ERROR_TITLE key. The shorter constructors pass no argument
 * Properties and a timeout of 0 or the one given.
 */
package mellevex.exception;

import mellevex.util.LocalizedMessageBox;

import java.util.Properties;

public class IMGeneralException extends IMMessageBoxException
{
    static final long serialVersionUID = 1;

    public IMGeneralException( String text, Properties textarg, String debugMsg, String title, Properties titlearg , String autoBack, int timeout) {
        // This superclass constructor also adds a focused Back button aimed at autoBack, or at
        // history back when it is null. It keeps the timeout for the auto-redirect script.
        super(new LocalizedMessageBox((title==null) ? "GENERAL_ERROR_TITLE" : title, titlearg,""), debugMsg, timeout, autoBack);
        LocalizedMessageBox messageBox = (LocalizedMessageBox)m_messageBox;
        messageBox.appendText( "<H3><FONT COLOR=red>" );
        messageBox.appendMessage( text, textarg );
        messageBox.appendText( "</FONT></H3>" );
    }

    public IMGeneralException( String text, String debugMsg, String title, String autoBack ) {
        this(text, null, debugMsg, title, null ,autoBack , 0);
    }

    public IMGeneralException( String text, String debugMsg, String title, String autoBack, int timeout ) {
        this(text, null, debugMsg, title, null ,autoBack , timeout);
    }
}
