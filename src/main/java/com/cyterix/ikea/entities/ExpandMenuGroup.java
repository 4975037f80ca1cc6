/*
 * Plain bean for one group of an expandable menu: a name, two icon resource ids for the up and
 * down states, and the child entries shown under it. It has no JSON annotations and does not
 * implement Serializable, unlike the other entities here.
 */
package com.cyterix.ikea.entities;

import java.util.ArrayList;

public class ExpandMenuGroup
{
    private String Name;
    private int UpIconResource;
    private int DownIconResource;
    private ArrayList<ExpandMenuChild> Items;
    
    
    public String getName()
    {
        return Name;
    }
    public void setName(String name)
    {
        Name = name;
    }
    public int getUpIconResource()
    {
        return UpIconResource;
    }
    public void setUpIconResource(int value)
    {
    	UpIconResource = value;
    }
    public int getDownIconResource()
    {
        return DownIconResource;
    }
    public void setDownIconResource(int value)
    {
    	DownIconResource = value;
    }
    public ArrayList<ExpandMenuChild> getItems()
    {
        return Items;
    }
    /**
     * Keeps the passed list itself, so later changes the caller makes to it show up through
     * getItems.
     */
    public void setItems(ArrayList<ExpandMenuChild> items)
    {
        Items = items;
    }
}
