/*
 * A plain mutable holder for one side-menu entry. Its fields start null, 0 or false, except
 * IconResource, which starts at -1.
 */
package com.cyterix.ikea.entities;

/**
 * One item of the side menu: its name, tag, type, icon and place in its group.
 */
public class ExpandMenuChild
{
    /**
     * Type is meant to hold one of these two values, but setType stores any int without checking.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_LIST_MANAGMENT = 2;

    private String Name;
    private String Tag;
    private int Type;
    /**
     * Starts at -1 rather than 0 until setIconResource is called.
     */
    private int IconResource = -1;
    /**
     * TopChild and BottomChild are set independently, so a single child can carry both flags.
     */
    private boolean TopChild;
    private boolean BottomChild;

    public String getName()
    {
        return Name;
    }
    public void setName(String name)
    {
        Name = name;
    }
    public String getTag()
    {
        return Tag;
    }
    public void setTag(String tag)
    {
        Tag = tag;
    }
    public int getType()
    {
        return Type;
    }
    public void setType(int type)
    {
        Type = type;
    }
    public int getIconResource()
    {
        return IconResource;
    }
    public void setIconResource(int iconResource)
    {
        IconResource = iconResource;
    }
    public boolean isTopChild()
    {
        return TopChild;
    }
    public void setTopChild(boolean topChild)
    {
        TopChild = topChild;
    }
    public boolean isBottomChild()
    {
        return BottomChild;
    }
    public void setBottomChild(boolean bottomChild)
    {
        BottomChild = bottomChild;
    }
}
