package mellevex.tables;

import mellevex.util.Helper;

/**
 * A column header showing a title.
 */
public class SimpleHeader
{
   String m_title;

   public SimpleHeader(String title)
   {
      m_title = title;
   }

   String getHtml()
   {
      return "<TH>" + Helper.htmlEncode(m_title) + "</TH>";
   }
}
