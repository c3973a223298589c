// Stand-in for the server's API: colour and format codes.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    /** Turns altColorChar followed by a valid code, such as "&7", into the colour code. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        StringBuilder text = new StringBuilder(textToTranslate);
        for (int i = 0; i < text.length() - 1; i++) {
            // Unlike Bukkit, which also accepts x and X for hex colours, this stub leaves the
            // alternate character before an x untranslated.
            if (text.charAt(i) == altColorChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(text.charAt(i + 1)) >= 0) {
                text.setCharAt(i, COLOR_CHAR);
                text.setCharAt(i + 1, Character.toLowerCase(text.charAt(i + 1)));
            }
        }
        return text.toString();
    }
}
