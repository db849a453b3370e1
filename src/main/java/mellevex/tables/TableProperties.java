/*
 * Supplies display settings for rendered tables: colors, image sources with sizes, and page paths,
 * each looked up by a short name behind a fixed prefix such as "color", "image" or "page". Lookups
 * go to a Properties set that is either the shared static defaults or the one passed to the third
 * constructor. Image data comes from a shared static table, unless that constructor left it null,
 * in which case image URLs also come from the properties. getColor with dark set derives darker
 * variants and stores them in that same Properties object, so later calls and any other instance
 * sharing it see the stored value. A separate extra Properties set is only held and read back.
 */
package mellevex.tables;

import mellevex.util.Helper;

import java.util.Hashtable;
import java.util.Properties;

public class TableProperties {
   protected Properties m_properties;
   protected Properties m_extra;
   protected Hashtable<String,Image> m_images;
   
   /**
    * Keys carry the prefix that getColor or getPage adds, so getColor("BodyBg") reads
    * "colorBodyBg". This public object is shared by every instance built with the first two
    * constructors.
    */
   public static Properties defaultProperties;
   static
   {
      defaultProperties = new Properties();
      defaultProperties.setProperty("colorWhiteText", "#ffffff");
      defaultProperties.setProperty("colorBlackText", "#000000");
      defaultProperties.setProperty("colorWarnText", "#ff3028");
      defaultProperties.setProperty("colorBodyBg", "#ffffff");  
      defaultProperties.setProperty("colorBodyText", "#000000");
      defaultProperties.setProperty("colorBodyLink", "#0000cc");
      defaultProperties.setProperty("colorBodyVlink", "#0000cc");
      defaultProperties.setProperty("colorStudyRowBg", "#ffffff"); 
      defaultProperties.setProperty("colorStudyRowContrast", "#666666"); 
      defaultProperties.setProperty("colorStudyRowShadow", "#cccccc");
      defaultProperties.setProperty("colorStudySortColumn", "#ebf0fe");
      defaultProperties.setProperty("colorStudySortColumn1", "#c3d0fc");
      defaultProperties.setProperty("colorStudySortColumn2", "#d7e0fd");
      defaultProperties.setProperty("colorStudySortColumn3", "#ebf0fe");
      defaultProperties.setProperty("colorStudyHiRow", "#dae8fd");
      defaultProperties.setProperty("colorFilEditSelector", "#ebebeb");
      defaultProperties.setProperty("colorFilEditRow", "#999999");
      defaultProperties.setProperty("colorFilEditData", "#cccccc"); 
      defaultProperties.setProperty("colorFilEditAux", "#ffffff");
      defaultProperties.setProperty("colorFieldEditRow", "#999999"); 
      defaultProperties.setProperty("colorFieldEditData", "#cccccc"); 
      defaultProperties.setProperty("colorFieldEditAux", "#999999");
      defaultProperties.setProperty("colorPatEditRow", "#999999");
      defaultProperties.setProperty("colorPatEditData", "#cccccc");
      defaultProperties.setProperty("colorUserEditData", "#ffffff");
      defaultProperties.setProperty("pageFilter", "../cases/dcfilterb.jsp");
      defaultProperties.setProperty("pageFields", "../cases/dcfieldsb.jsp");
      defaultProperties.setProperty("pageSorts", "../cases/dcsortsb.jsp");
   }
   
   /**
    * Keyed by the bare name passed to getImage; the numbers are width then height, and entries
    * given 0, 0 produce width="0" height="0" in getImageTagContent.
    */
   static Hashtable<String, Image> images = new Hashtable<String, Image>();
   static {
      images.put("Spacer", new Image("/cases/art/spacer.gif", 2, 2));
      images.put("FieldBlock", new Image("/cases/art/fieldblock.gif", 7, 17));
      images.put("FieldBlockTop", new Image("/cases/art/fieldblockt.gif", 7, 4));
      images.put("FieldBlockCenter", new Image("/cases/art/fieldblockc.gif", 7, 9));
      images.put("FieldBlockBottom", new Image("/cases/art/fieldblockb.gif", 7, 4));      
      images.put("SortAscending", new Image("/cases/art/asc.gif", 16, 10));
      images.put("SortDescending", new Image("/cases/art/desc.gif", 16, 10));
      images.put("SortAscending1", new Image("/cases/art/asc.gif", 16, 10));
      images.put("SortDescending1", new Image("/cases/art/desc.gif", 16, 10));
      images.put("SortAscending2", new Image("/cases/art/asc2.gif", 16, 10));
      images.put("SortDescending2", new Image("/cases/art/desc2.gif", 16, 10));
      images.put("SortAscending3", new Image("/cases/art/asc3.gif", 16, 10));
      images.put("SortDescending3", new Image("/cases/art/desc3.gif", 16, 10));
      images.put("Filter", new Image("/cases/art/filter.gif", 29, 17));
      images.put("RedFilter", new Image("/cases/art/filter.red.gif", 29, 17));
      images.put("Batch", new Image("/cases/art/batchOnly.gif", 45, 16));
      images.put("SelectAll", new Image("/cases/art/selectAll.gif", 67, 19));
      images.put("SelectNone", new Image("/cases/art/selectNone.gif", 46, 19));
      images.put("FieldsButton", new Image("/art/b/editFields.gif", 0, 0));
      images.put("FiltersButton", new Image("/art/b/editFilters.gif", 0, 0));
      images.put("SortsButton", new Image("/art/b/sorting.gif", 0, 0));
      images.put("FiltersInvButton", new Image("/art/b/editFilters.h.gif", 0, 0));
      images.put("SortsInvButton", new Image("/art/b/sorting.h.gif", 0, 0));
   }
   
   public TableProperties()
   {
      m_properties = defaultProperties;
      m_images = images;
      m_extra = null;
   }
   
   public TableProperties(Properties p)
   {
      m_properties = defaultProperties;
      m_images = images;
      m_extra = p;
   }
   
   /**
    * Leaves the image table null, which switches getImage to the "image" property keys and makes
    * both size getters return -1.
    */
   public TableProperties(Properties pDefault, Properties pExtra)
   {
      m_properties = pDefault;
      m_images = null;
      m_extra = pExtra;
   }
   
   public String getColor(String name)
   {
      return m_properties.getProperty("color" + name);
   }
   
   public String getColor(String name, boolean dark)
   {
      String what;
      
      if (!dark)
      {
         return getColor(name);
      }
      
      // A stored dark value, whether configured or cached by an earlier call, wins over computing
      // a new one.
      if (m_properties.containsKey("darkColor" + name))
      {
         return m_properties.getProperty("darkColor" + name);
      }
      
      what = m_properties.getProperty("color" + name);
      String darkened = what;
      
      // Only a "#rrggbb" form is darkened; any other value is cached and returned unchanged, as is
      // the original when parsing throws, for example on a string shorter than seven characters.
      if (what.startsWith("#"))
      {
         try
         {
            int r = Integer.parseInt(what.substring(1,3),16);
            int g = Integer.parseInt(what.substring(3,5),16);
            int b = Integer.parseInt(what.substring(5,7),16);
            
            // Each channel is scaled to 92% and truncated: #ffffff gives 255*0.92 = 234.6, so 234,
            // written "ea", giving "#eaeaea"; #0000cc turns 204 into 187, giving "#0000bb".
            r = (int)(r*0.92);
            g = (int)(g*0.92);
            b = (int)(b*0.92);

            // each component is written as two hex digits
            darkened = "#";
            darkened += (r < 16 ? "0" : "") + Integer.toHexString(r);
            darkened += (g < 16 ? "0" : "") + Integer.toHexString(g);
            darkened += (b < 16 ? "0" : "") + Integer.toHexString(b);
            
         }
         catch (Throwable t)
         {
           Helper.DEBUG("TableProperties.getColor(" + name + ")", Helper.throwable2String(t));
         }
      }
      // Caches the result in the lookup Properties, which for the first two constructors is the
      // shared static defaults, so a value computed once serves every such instance.
      m_properties.setProperty("darkColor" + name, darkened);
      return darkened;      
   }
   
   public String getImage(String name)
   {
      if (m_images == null)
      {
         return m_properties.getProperty("image" + name);
      }
      return m_images.get(name).getName();
   }

   public int getImageWidth(String name)
   {
      if (m_images == null)
      {
         return -1;
      }
      
      
      return m_images.get(name).getWidth();
   }
   
   public int getImageHeight(String name)
   {
      if (m_images == null)
      {
         return -1;
      }
      
      return m_images.get(name).getHeight();
   }
   
   public String getImageTagContent(String name)
   {
      int w = getImageWidth(name);
      int h = getImageHeight(name);
      String url = getImage(name);
      // A size of -1, which the getters return when there is no image table, drops the attribute
      // instead of writing it.
      String widthAttr = (w == -1) ? "" : " width=\"" + w + "\"";
      String heightAttr = (h == -1) ? "" : " height=\"" + h + "\"";
      // Returns only the attribute text, not a whole tag: for "SortAscending" this is
      // src="/cases/art/asc.gif" width="16" height="10" with the source taken from the entry's
      // getName.
      return "src=\"" + url + "\"" + widthAttr + heightAttr;
   }
   
   public String getPage(String name)
   {
      return m_properties.getProperty("page" + name);
   }
   
   public Properties getExtraProperties()
   {
      return m_extra;
   }
   
   public String getExtraProperty(String key)
   {
      if (m_extra != null)
      {
         return m_extra.getProperty(key);
      }
      return null;
   }
   
   /**
    * Returns a Properties whose BGCOLOR holds the color name suffix "StudyHiRow", not a color
    * value, when the descriptor's current result has the highlight ID field equal to the highlight
    * value; otherwise returns null.
    */
   public Properties getHighColors(TableDescriptor td)
   {
      String retColor = null;
      // Any exception thrown while reading the descriptor or its result is swallowed and leads to
      // a null return.
      try
      {
         String idField = td.getHighIDField();
         String idValue = td.getHighValue();
         if (null != idField && null != idValue && idValue.equals(td.getResult().getValue(idField)))
         {
            retColor = "StudyHiRow";
         }
      }
      catch (Throwable t) { }

      if (retColor != null)
      {
         Properties p = new Properties();
         p.setProperty("BGCOLOR", retColor);
         return p;
      }
      else
      {
         return null;
      }
   }
}
