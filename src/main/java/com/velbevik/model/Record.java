/*
 * Generic record whose identity is its id: equals accepts any Record with the same id and hashCode
 * returns id, so hashed collections locate it by id alone, and changing id after insertion makes
 * it unreachable there.
 */
package com.velbevik.model;

/**
 * Generic record.
 */
public class Record
{
    //Resource identifier
    public int     id;

    public String  code;

    //Human-readable text
    public String  description;

    //Optional record title
    public String  title;

    //Ordering weight
    public int     order;

    public   int   type;

    public   boolean visible = false;

    public Record()
    {
        super();
    }

    public Record(int type, String title, String description)
    {
        // The three-argument form leaves code null.
        this(type, title, description, null);
    }

    public Record(int type, String title, String description, String code)
    {
        this.type = type;
        this.title = title;
        this.description = description;
        this.code = code;
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof Record))
            return false;

        return this.id == ((Record)object).id;
    }

    @Override
    public int hashCode()
    {
        return id;
    }
}
