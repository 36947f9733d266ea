/*
 * Tags each file kind with an action code: the edit kinds use 0 and JSON_DELETE uses 1.
 */
package com.selvirix.baseagv.impl;

public enum FileType {
    PGM_EDIT(0),
    YAML_EDIT(0),
    JSON_EDIT(0),
    JSON_DELETE(1),;
    private int action;
    FileType(int action){
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
