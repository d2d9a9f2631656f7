/*
 * Declares an empty class with no members or behavior.
 */
package com.obbetor.robber.adapter;

public class MissAdapter {
}
