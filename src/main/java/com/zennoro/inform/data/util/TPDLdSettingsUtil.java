package com.zennoro.inform.data.util;

import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDSetting;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueSetting;
import com.zennoro.inform.data.provisioning.TPDTemplateValueXlat;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.List;

/**
 * Various helper methods for working with LdSettings.
 */

public abstract class TPDLdSettingsUtil
{
	/**
	 * Adds dev type, if it does not already exist. FC is added at index 0,
	 * otherwise adds in ascending order of state value. Ignore unknown
	 * types.
	 * @param devTypes existing list
	 * @param devType device dev type to add
	 */
	public static void addDeviceType( List<TPDDevType> devTypes, TPDDevType devType )
	{
		// Null and UNKNOWN are ignored, and duplicates are rejected, so the list holds each type
		// at most once.
		if ( devType == null || devType == TPDDevType.UNKNOWN ) return;
		if ( devTypes.contains( devType ) ) return;

		// FC is always added at the top
		int index = 0;
		if ( devType != TPDDevType.FC )
		{
			// Stops at the first entry with a larger state value, keeping non-FC entries ascending
			// when the list was already ascending; FC skips the scan and goes to index 0.
			for ( ; index < devTypes.size(); index++ )
			{
				TPDDevType test = devTypes.get( index );
				if ( test.getStateValue() > devType.getStateValue() ) break;
			}
		}
		devTypes.add( index, devType );
	}

	/**
	 * Returns default raid, or null.
	 * @param ldSettings containing raid setting
	 * @return TPDRaid default raid, or {@code null}
	 */
	public static TPDRaid getDefaultRaid( TPDLdSettings ldSettings )
	{
		if ( ldSettings == null ) return null;

		TPDSetting setting = ldSettings.getRaid();
		if ( setting == null ) return null;

		List<TPDSettingValue> values = setting.getValues();
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.isDefault() )
				{
					return TPDRaid.getState( value.getActual() );
				}
			}
		}

		return null;
	}

	/**
	 * Returns default set size, or -1.
	 * @param ldSettings containing set size setting
	 * @param raid TPDRaid
	 * @return default set size, or -1
	 */
	public static int getDefaultSetSize( TPDLdSettings ldSettings, TPDRaid raid )
	{
		if ( ldSettings == null ) return -1;

		TPDSetting setting = ldSettings.getSetSize();
		if ( setting == null ) return -1;

		// filter for raid first
		List<TPDSettingValue> values = setting.getValues( raid.getStateValue() ); // filtered values
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.isDefault() )
				{
					return value.getActual();
				}
			}
		}

		return -1;
	}

	/**
	 * Returns default availability, or null.
	 * @param ldSettings containing availability settings
	 * @param availXlats known availability values
	 * @param raid TPDRaid
	 * @return default availability, or {@code null}
	 */
	public static TPDXlatType getDefaultAvailability( TPDLdSettings ldSettings, List<TPDXlatType> availXlats, TPDRaid raid )
	{
		if ( ldSettings == null ) return null;
		if ( availXlats == null ) return null;

		TPDSetting setting = ldSettings.getAvailability();
		if ( setting == null ) return null;

		// filter for raid first
		List<TPDSettingValue> values = setting.getValues( raid.getStateValue() ); // filtered values
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.isDefault() )
				{
					int i = value.getActual();
					for ( TPDXlatType xlat : availXlats )
					{
						// The default's actual value is matched against xlat IDs; null is returned
						// if no known availability has that ID.
						if ( xlat.getID().intValue() == i )
						{
							return xlat;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns default step size, or -1.
	 * @param ldSettings containing step size setting
	 * @param raid TPDRaid
	 * @param devType TPDDevType
	 * @return default step size, or -1
	 */
	public static int getDefaultStepSize(TPDLdSettings ldSettings, TPDRaid raid, TPDDevType devType )
	{
		if ( ldSettings == null ) return -1;

		TPDSetting setting = ldSettings.getStepSize();
		if ( setting == null ) return -1;

		// filter for raid first
		List<TPDSettingValue> values = setting.getValues( raid.getStateValue() ); // filtered values
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				int actual = value.getActual();
				// For SSD the pick depends on raid: RAID 0 and 1 take the entry whose cmd is "32",
				// RAID 5 the one whose cmd is "64", RAID 6 the default. Other raid levels never
				// match and return -1. Entries are checked in list order, first match wins.
				if ( devType == TPDDevType.SSD )
				{
					String cmd = value.getCmd();
					if ( ( raid == TPDRaid.ZERO || raid == TPDRaid.ONE ) && TPDStringUtil.nonNullEquals( cmd, "32" ) ) return actual;
					if ( raid == TPDRaid.FIVE && TPDStringUtil.nonNullEquals( cmd, "64" ) ) return actual;
					if ( raid == TPDRaid.SIX && value.isDefault() ) return actual;
				}
				else
				{
					if ( value.isDefault() )
					{
						return actual;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Returns default preferred chunklets, or null.
	 * @param ldSettings containing preferred chunklets setting
	 * @param raid TPDRaid
	 * @return default preferred chunklets, or {@code null}
	 */
	public static TPDXlatType getDefaultPreferredChunklets(TPDLdSettings ldSettings, TPDRaid raid )
	{
		if ( ldSettings == null ) return null;

		TPDSetting setting = ldSettings.getPrefChunklets();
		if ( setting == null ) return null;

		// filter for raid first
		List<TPDSettingValue> values = setting.getValues( raid.getStateValue() ); // filtered values
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.isDefault() )
				{
					int i = value.getActual();
					// The xlat is built from the setting value itself, not looked up in a known
					// list, so the display comes from the setting.
					return TPDXlatType.build( BigInteger.valueOf( i ), value.getDisplay() );
				}
			}
		}

		return null;
	}

	/**
	 * Returns preferred chunklets, or null.
	 * @param ldSettings containing preferred chunklets setting
	 * @param intValue chunklets value
	 * @return preferred chunklets type, or {@code null}
	 */
	public static TPDXlatType getPreferredChunklets( TPDLdSettings ldSettings, int intValue )
	{
		if ( ldSettings == null ) return null;

		TPDSetting setting = ldSettings.getPrefChunklets();
		if ( setting == null ) return null;

		List<TPDSettingValue> values = setting.getValues();
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.getActual() == intValue )
				{
					return TPDXlatType.build(  BigInteger.valueOf( intValue ), value.getDisplay() );
				}
			}
		}

		return null;
	}

	/**
	 * Returns availability for provided numeric value.
	 * @param ldSettings {@link TPDLdSettings}
	 * @param intValue int
	 * @return availability xlat, or {@code null}
	 */
	public static TPDXlatType getAvailability( TPDLdSettings ldSettings, int intValue )
	{
		if ( ldSettings == null ) return null;

		TPDSetting setting = ldSettings.getAvailability();
		if ( setting == null ) return null;

		List<TPDSettingValue> values = setting.getValues();
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.getActual() == intValue )
				{
					return TPDXlatType.build(  BigInteger.valueOf( intValue ), value.getDisplay() );
				}
			}
		}

		return null;
	}

	/**
	 * Returns set size for provided numeric value.
	 * @param ldSettings {@link TPDLdSettings}
	 * @param intValue int
	 * @return set size xlat, or {@code null}
	 */
	public static TPDXlatType getSetSize( TPDLdSettings ldSettings, int intValue )
	{
		if ( ldSettings == null ) return null;

		TPDSetting setting = ldSettings.getSetSize();
		if ( setting == null ) return null;

		List<TPDSettingValue> values = setting.getValues();
		if ( values != null )
		{
			for ( TPDSettingValue value : values )
			{
				if ( value.getActual() == intValue )
				{
					return TPDXlatType.build(  BigInteger.valueOf( intValue ), value.getDisplay() );
				}
			}
		}

		return null;
	}

	/**
	 * Converts {@link TPDTemplateValueNumber} to {@link TPDTemplateValueSetting}.
	 * @param setting corresponding set of values, or null
	 * @param templValue original
	 * @return TPDTemplateValueSetting containing corresponding (or unspecified) setting or null if setting or templValue is null
	 */
	public static TPDTemplateValueSetting convert( TPDSetting setting, TPDTemplateValueNumber templValue )
	{
		TPDTemplateValueSetting templSetting = null;

		if ( setting != null && templValue != null )
		{
			templSetting = new TPDTemplateValueSetting();
			templSetting.setReadOnly( templValue.isReadOnly() );
			templSetting.setUnspecified( templValue.isUnspecified() );

			TPDSettingValue value = setting.findByActual( templValue.getValue() );
			// A value is set only when found or when the template is unspecified; in the latter
			// case it may be set to null. A specified template with no matching value keeps no
			// value at all.
			if ( value != null || templValue.isUnspecified() )
			{
				templSetting.setValue( value );
			}
		}

		return templSetting;
	}

	/**
	 * Converts {@link TPDTemplateValueXlat} to {@link TPDTemplateValueSetting}.
	 * @param setting corresponding set of values, or null
	 * @param templValue original
	 * @return TPDTemplateValueSetting containing corresponding (or unspecified) setting or null if setting or templValue is null
	 */
	public static TPDTemplateValueSetting convert( TPDSetting setting, TPDTemplateValueXlat templValue )
	{
		TPDTemplateValueSetting templSetting = null;

		if ( setting != null && templValue != null )
		{
			templSetting = new TPDTemplateValueSetting();
			templSetting.setReadOnly( templValue.isReadOnly() );
			templSetting.setUnspecified( templValue.isUnspecified() );

			// templValue.getValue() and its ID must be non-null here; they are dereferenced
			// without checks.
			TPDSettingValue value = setting.findByActual( templValue.getValue().getID().longValue() );
			if ( value != null || templValue.isUnspecified() )
			{
				templSetting.setValue( value );
			}
		}

		return templSetting;
	}

	/**
	 * Converts {@link TPDLdSettings} rowSize to {@link TPDTemplateValueSetting}.
	 * <p>
	 * This method instantiates a new setting value with the row size cmdOption
	 * and never sets the display in the resulting settings.
	 * @param ldSettings corresponding data, or null
	 * @param templValue original
	 * @return TPDTemplateValueSetting containing corresponding (or unspecified) setting or null if ldSetting or templValue is null
	 */
	public static TPDTemplateValueSetting convertRowSize( TPDLdSettings ldSettings, TPDTemplateValueNumber templValue )
	{
		TPDTemplateValueSetting rowSizeSettings = null;

		if ( ldSettings != null && templValue != null )
		{
			TPDSettingValue rowSizeValue = makeRowSize( ldSettings, templValue );

			rowSizeSettings = new TPDTemplateValueSetting();
			rowSizeSettings.setReadOnly( templValue.isReadOnly() );
			rowSizeSettings.setUnspecified( templValue.isUnspecified() );
			rowSizeSettings.setValue( rowSizeValue );
		}

		return rowSizeSettings;
	}

	public static TPDSettingValue makeRowSize( TPDLdSettings ldSettings, TPDTemplateValueNumber rowSize )
	{
		// The long value is cast to int, so large values are truncated; raid -1 marks the row size
		// as not tied to a raid level.
		return makeRowSize( ldSettings, (int)rowSize.getValue(), -1 );
	}

	public static TPDSettingValue makeRowSize( TPDLdSettings ldSettings, int rowSize, int raid )
	{
		TPDSettingValue rowSizeValue = null;

		// -1 means no row size, so null is returned; ldSettings.getRowSize() must be non-null
		// otherwise.
		if ( ldSettings != null && rowSize != -1 )
		{
			rowSizeValue = new TPDSettingValue();
			rowSizeValue.setActual( rowSize );
			rowSizeValue.setRaid( raid );
			rowSizeValue.setCmdOption( ldSettings.getRowSize().getCmdOption() );
			// The cmd is the row size as text, 8 giving "8"; display is never set.
			rowSizeValue.setCmd( String.valueOf( rowSize ) );
		}

		return rowSizeValue;
	}

	/**
	 * If the passed in settingValue is unspecified and has no value, sets a new
	 * TPDSettingValue carrying the cmd option of the given setting.
	 * @param setting containing the menu options
	 * @param settingValue setting value model to update
	 */
	public static void updateSettingValue( TPDSetting setting, TPDTemplateValueSetting settingValue )
	{
		if ( settingValue == null ) return;

		// Only an unspecified value with nothing set receives a placeholder carrying the cmd
		// option, so specified values are never overwritten. setting must be non-null when this
		// applies.
		if ( settingValue.getValue() == null && settingValue.isUnspecified() )
		{
			TPDSettingValue value = new TPDSettingValue();
			value.setCmdOption( setting.getCmdOption() );
			settingValue.setValue( value );
		}
	}
}
