/*
 * Plain holder for a titled group of BlogItems; SectionAdapter parses its id as an integer.
 */
package com.solleza.benfeito;

import java.util.ArrayList;

public class Section {
    public String title;
    public ArrayList<BlogItem> items;
    public String id;
}
