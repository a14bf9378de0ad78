/*
 * Holds a named constraint with a list of string values that can be parsed from
 * semicolon-separated text. Constraints sort by name and then by their values, ignoring the order
 * in which the values are stored.
 */
package com.zennoro.inform.data.vvol;

import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TPDVvolConstraint implements Comparable<TPDVvolConstraint>, Serializable {

	private static final long serialVersionUID = 1L;
	protected String name = null;
	protected List<String> values = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	/**
	 * "a; b ;c" gives [a, b, c]. "a;;b" keeps an empty middle entry, while trailing separators are
	 * dropped by split, so "a;;" gives [a].
	 */
	public void setValuesFromString(String values) {
		if (StringUtils.isEmpty(values)) {
			this.values = null;
		} else {
			String[] elements = values.split(";");
			// split never returns null, but input made only of separators, such as ";;", gives
			// length 0, so values becomes null.
			if ((elements == null) || (elements.length == 0)) {
				this.values = null;
				return;
			}

			List<String> lst = new ArrayList<String>(elements.length);
			for (int i = 0; i < elements.length; i++) {
				lst.add(elements[i].trim());
			}
			this.values = lst;
		}
	}

	public int compareTo(TPDVvolConstraint other) {
		// order by name first, then by the sorted values
		int compareValue = TPDStringUtil.nullCompare(this.name, other.name);
		if (compareValue != 0)
			return compareValue;

		// Null or empty values sort before any non-empty list, and two empty lists compare equal.
		if (TPDCollectionUtil.nullOrEmpty(this.values)) {
			if (TPDCollectionUtil.nullOrEmpty(other.values))
				return 0;

			return -1;
		}
		if (TPDCollectionUtil.nullOrEmpty(other.values))
			return 1;

		// Sorted copies leave the stored lists unchanged, so [b, a] and [a, b] compare as 0.
		List<String> thisSortedValues = this.values.stream().sorted().collect(Collectors.toList());
		List<String> otherSortedValues = other.values.stream().sorted().collect(Collectors.toList());

		return TPDCollectionUtil.toString(thisSortedValues).compareTo(TPDCollectionUtil.toString(otherSortedValues));
	}
}
