/*
 * Collects the objects, object sets and host paths gathered for an export, each list starting
 * null. The set methods store the given list itself, so later changes by the caller show through
 * here. The add methods create an ArrayList on first use and then merge through
 * TPDCollectionUtil.addUniqueObjects. Getters return the held list directly and can return null
 * when nothing has been set or added.
 */
package com.zennoro.inform.data.provisioning.aggregate;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.util.TPDCollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class TPDExported {
	
	private List<TPDBaseObject> objects = null;
	private List<TPDObjectSet> sets = null;
	private List<TPDHostPath> paths = null;

	public <T extends TPDBaseObject> void setObjects(List<T> objects) {
		this.objects = (List<TPDBaseObject>) objects;
	}
	
	public <T extends TPDBaseObject> void addObjects(List<T> objects) {
		if (this.objects == null) {
			this.objects = new ArrayList<>();
		}
		
		TPDCollectionUtil.addUniqueObjects(this.objects, objects);
	}
	
	public void setSets(List<TPDObjectSet> sets) {
		this.sets = sets;
	}
	
	public void addSets(List<TPDObjectSet> sets) {
		if (this.sets == null) {
			this.sets = new ArrayList<>();
		}
		
		TPDCollectionUtil.addUniqueObjects(this.sets, sets);
	}
	
	public void setPaths(List<TPDHostPath> paths) {
		this.paths = paths;
	}

	public void addPaths(List<TPDHostPath> paths) {
		if (this.paths == null) {
			this.paths = new ArrayList<>();
		}
		
		TPDCollectionUtil.addUniqueObjects(this.paths, paths);
	}
	
	public List<TPDBaseObject> getObjects() {
		return objects;
	}

	public List<TPDObjectSet> getSets() {
		return sets;
	}

	public List<TPDHostPath> getPaths() {
		return paths;
	}
}
