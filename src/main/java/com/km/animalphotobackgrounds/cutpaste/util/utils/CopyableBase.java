/*
 * Implements Cloneable so the inherited super.clone returns shallow copies instead of throwing.
 */
package com.km.animalphotobackgrounds.cutpaste.util.utils;

public class CopyableBase implements Cloneable {
    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
