/*
 * A JSONObject whose keys() follows the order of addKey calls; put alone records no key, so each
 * put needs its own addKey.
 */
package com.c.appterminator.json;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class OrderedJsonObject extends JSONObject {
    private ArrayList<String> keyOrder = new ArrayList<String>();

    public void addKey(String key){
        keyOrder.add(key);
    }

    @Override
    public Iterator<String> keys(){
        return keyOrder.iterator();
    }
}
