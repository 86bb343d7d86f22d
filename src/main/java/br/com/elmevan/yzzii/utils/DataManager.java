/*
 * Holds a static, process-wide list of dataGroups; WriteArray appends in call order and keeps
 * duplicates.
 */
package br.com.elmevan.yzzii.utils;

import br.com.elmevan.yzzii.adapters.dataGroups;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    public static List<dataGroups> data = new ArrayList<>();
    public static void WriteArray(dataGroups _data){
        data.add(_data);
    }

}
