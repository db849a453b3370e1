package mellevex.util;

import mellevex.imsession.IMEnv;

import java.util.Properties;

/**
 * A message box whose title and messages are keys of the message resource, with arguments.
 * A "{NAME}" in a text is replaced by the argument NAME.
 */
public class LocalizedMessageBox extends MessageBox {
    public LocalizedMessageBox(String titleKey, Properties titleArgs, String width) {
        super(getText(titleKey, titleArgs), width);
    }

    public void setMessage(String key, Properties args) {
        setMessage(getText(key, args));
    }

    public void appendText(String html) {
        m_message.append(html);
    }

    public void appendMessage(String key, Properties args) {
        m_message.append(getText(key, args));
    }

    /** The localized text of key with the arguments filled in; null for a null key. */
    static String getText(String key, Properties args) {
        if (key == null)
            return null;
        String text = IMEnv.getLocalMessage(key);
        if (args != null)
            for (String name : args.stringPropertyNames())
                text = Helper.replace(text, "{" + name + "}", args.getProperty(name));
        return text;
    }
}
