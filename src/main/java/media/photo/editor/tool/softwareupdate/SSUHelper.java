/*
 * Holds one static counter that every AvalibleUpdate instance shares for the life of the process.
 */
package media.photo.editor.tool.softwareupdate;

public class SSUHelper {
    /**
     * Index of the next installed package that AvalibleUpdate checks.
     */
    public static int counter = 0;
}
