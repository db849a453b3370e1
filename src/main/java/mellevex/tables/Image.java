package mellevex.tables;

/**
 * An image of the table pages: its URL and size.
 */
public class Image
{
   String m_url;
   int m_width;
   int m_height;

   public Image(String url, int width, int height)
   {
      m_url = url;
      m_width = width;
      m_height = height;
   }

   public String getName()
   {
      return m_url;
   }

   public int getWidth()
   {
      return m_width;
   }

   public int getHeight()
   {
      return m_height;
   }
}
