package com.pribelix.android.interstitial;

public class StringUtils {
    private static final String[][] NAMED = {
            {"amp", "&"}, {"lt", "<"}, {"gt", ">"}, {"quot", "\""}, {"apos", "'"}, {"nbsp", "\u00a0"}};

    /**
     * Turns the HTML entities from index start on back into characters: the named ones above and
     * numeric ones such as &#39; or &#x27;. Text before start and unknown entities stay as they are.
     */
    public static String unescapeHTML(String source, int start) {
        StringBuilder out = new StringBuilder(source.substring(0, start));
        int i = start;
        while (i < source.length()) {
            int amp = source.indexOf('&', i);
            int semi = amp < 0 ? -1 : source.indexOf(';', amp);
            if (semi < 0) {
                out.append(source, i, source.length());
                break;
            }
            out.append(source, i, amp);
            String decoded = decode(source.substring(amp + 1, semi));
            if (decoded == null) {
                out.append('&');
                i = amp + 1;
            } else {
                out.append(decoded);
                i = semi + 1;
            }
        }
        return out.toString();
    }

    private static String decode(String entity) {
        for (String[] named : NAMED) {
            if (named[0].equals(entity)) return named[1];
        }
        try {
            if (entity.startsWith("#x") || entity.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
            }
            if (entity.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            // not a number: left as it is
        }
        return null;
    }
}
