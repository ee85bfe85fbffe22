/*
 * Serializable bean, so a whole class tree can be passed between components in one piece. The
 * fixed serialVersionUID keeps serialized copies readable while the fields stay the same. The sub
 * class map must itself be serializable for this to work, which holds for HashMap but not for
 * every Map.
 */
package com.valrotec.data.model;

import java.io.Serializable;
import java.util.Map;

/**
 * One top-level book class (分类) as parsed from the class list: its id and title, and its sub
 * classes keyed by title with their ids as values.
 */
public class WriteClassificationModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstClassId;

    private String firstClassName;

    private Map<String, String> secondClassMap;

    public WriteClassificationModel() {
        super();
    }

    public String getFirstClassId() {
        return firstClassId;
    }

    public void setFirstClassId(String firstClassId) {
        this.firstClassId = firstClassId;
    }

    public String getFirstClassName() {
        return firstClassName;
    }

    public void setFirstClassName(String firstClassName) {
        this.firstClassName = firstClassName;
    }

    public Map<String, String> getSecondClassMap() {
        return secondClassMap;
    }

    public void setSecondClassMap(Map<String, String> secondClassMap) {
        this.secondClassMap = secondClassMap;
    }
}
