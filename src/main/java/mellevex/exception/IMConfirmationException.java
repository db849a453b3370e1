/*
 * An exception that carries a confirmation dialog: a localized box titled confirmtitle, holding
 * the message with an OK button followed by a Cancel button.
 */
package mellevex.exception;

import mellevex.util.Button;
import mellevex.util.LocalizedMessageBox;

public class IMConfirmationException extends IMMessageBoxException
{
    static final long serialVersionUID = 0;

    public IMConfirmationException( String confirmationMsg, String debugMsg, String confirmtitle, String cancel, String ok ) {
        super( new LocalizedMessageBox(confirmtitle,null,"" ), debugMsg );
        LocalizedMessageBox messageBox = (LocalizedMessageBox)m_messageBox;
        messageBox.setMessage( confirmationMsg , null );
        messageBox.addButton( new Button( ok, "OK", "") );
        // With no cancel URL, Cancel steps back in the browser history instead.
        if ( cancel == null )
            messageBox.addButton( new Button( "javascript:self.history.back();", "Cancel", "" ) );
        else
            messageBox.addButton( new Button( cancel, "Cancel", "") );
    }
}
