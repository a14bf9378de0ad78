/*
 * Reconciles a target collection of TPDBaseObject items in place with a fresh one, so listOne ends
 * up with the same members as listTwo, matched through TPDSearchUtil. Matching items keep their
 * identity in listOne and are updated from their counterparts. Unmatched ones are removed, and
 * items new in listTwo are appended by reference.
 */
package com.zennoro.inform.data.util;

import com.zennoro.inform.data.array.TPDLicenseFeature;
import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.Collection;
import java.util.Iterator;

public abstract class TPDUpdateUtil
{

	public static <T extends TPDBaseObject> void update(final Collection<T> listOne,
			final Collection<T> listTwo)
	{
		// An empty listTwo empties listOne, and an empty listOne takes all of listTwo; when both
		// are empty the loops below change nothing.
		if ((listOne.size() != 0) && (listTwo.size() == 0))
		{
			listOne.clear();
			return;
		}
		if ((listTwo.size() != 0) && (listOne.size() == 0))
		{
			listOne.addAll(listTwo);
			return;
		}
		// Removal goes through the iterator so listOne can change while it is walked, which
		// requires listOne to support iterator removal, add and clear.
		for (final Iterator<T> itOne = listOne.iterator(); itOne.hasNext();)
		{
			final T objOne = itOne.next();
			final T objTwo = TPDSearchUtil.find(listTwo, objOne);
			if (objTwo != null)
			{
				objOne.update(objTwo);
			}
			else
			{
				itOne.remove();
			}
		}
		// Runs after the first loop, so items added here are never passed to update.
		for (final T objTwo : listTwo)
		{
			if (!TPDSearchUtil.contains(listOne, objTwo))
			{
				listOne.add(objTwo);
			}
		}
	}

	public static <T extends TPDBaseObject> void updateLicenseFeatures(
			final Collection<T> listOne, final Collection<T> listTwo)
	{
		if ((listOne.size() != 0) && (listTwo.size() == 0))
		{
			listOne.clear();
			return;
		}
		if ((listTwo.size() != 0) && (listOne.size() == 0))
		{
			listOne.addAll(listTwo);
			return;
		}
		for (final Iterator<T> itOne = listOne.iterator(); itOne.hasNext();)
		{
			final T objOne = itOne.next();
			T objTwo = TPDSearchUtil.find(listTwo, objOne);
			if (objTwo != null)
			{
				// Unlike update, the matched item is cast to TPDLicenseFeature before its update
				// is called, so each listOne element reaching this point must be one or a
				// ClassCastException is thrown.
				final TPDLicenseFeature licenseFeature = (TPDLicenseFeature) objOne;
				licenseFeature.update(objTwo);
			}
			else
			{
				itOne.remove();
			}
		}
		for (final T objTwo : listTwo)
		{
			if (!TPDSearchUtil.contains(listOne, objTwo))
			{
				listOne.add(objTwo);
			}
		}
	}

}
