/*
 * Holds a name and a content text for one invite entry.
 */
package com.obbetor.robber.bean;

public class InviteInfo {
    public String name;
    public String content;
}
