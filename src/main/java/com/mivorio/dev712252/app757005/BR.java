/*
 * Fixed int ids that binding code uses to set the item and aspectRatio variables; the values must
 * match the generated binding classes.
 */
package com.mivorio.dev712252.app757005;

/**
 * Ids of the layout variables, as the data-binding compiler numbers them: item (the row's
 * ListItem) and aspectRatio (the thumbnail's "width:height").
 */
public class BR {
    public static final int aspectRatio = 54;
    public static final int item = 73;
}
