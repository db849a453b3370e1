package mellevex.types.string;

/**
 * Type of DICOM person names, Family^Given^Middle^Prefix^Suffix.
 */
public class IMTypePN extends IMTypeString {

    /** The five components of a name; missing ones are "". */
    static String[] split(String value) {
        String[] parts = { "", "", "", "", "" };
        if (value == null)
            return parts;
        String[] components = value.split("\\^", -1);
        for (int i = 0; i < components.length && i < 5; i++)
            parts[i] = components[i].trim();
        return parts;
    }

    static String join(String... parts) {
        StringBuffer sb = new StringBuffer();
        for (String p : parts)
            if (p.length() > 0)
                sb.append(sb.length() > 0 ? " " : "").append(p);
        return sb.toString();
    }

    /** The name as it is spoken: "Prefix Given Middle Family Suffix". */
    public String displayOrdinaryText(String value) {
        String[] p = split(value);
        return join(p[3], p[1], p[2], p[0], p[4]);
    }

    /** The name in a layout format: ListNameFormat gives "Family, Given Middle". */
    public String displayNameByFormat(String value, String format) {
        if ("ListNameFormat".equals(format)) {
            String[] p = split(value);
            String first = join(p[1], p[2]);
            return (first.length() == 0) ? p[0] : p[0] + ", " + first;
        }
        return displayOrdinaryText(value);
    }

    @Override
    public String displayText(String value) {
        return displayOrdinaryText(value);
    }
}
