/*
 * Serializable model with an id and a name, of which only the name has a getter.
 */
package com.elnoren.fanya.common.model;

import java.io.Serializable;

public class Clazz implements Serializable {
    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
