package media.photo.editor.tool.softwareupdate;

public class Constants {
    /**
     * Font file in assets.
     */
    public static String appFontTitle = "GOTHAM-ROUNDED-BOOK-58E8BC6D23D28_0.OTF";

}
