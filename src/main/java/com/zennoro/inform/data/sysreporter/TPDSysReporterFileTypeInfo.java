/*
 * Holds per-file-type info as strings, but most setters convert their input on the way in. The
 * earliest time goes from seconds to milliseconds, and the end estimate from hours ahead to an
 * absolute millisecond time. Percent used and size are formatted to at most two decimals. Null
 * input leaves a field unchanged, a malformed number throws NumberFormatException, and
 * equalProperties compares all six stored strings.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.text.DecimalFormat;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDSysReporterFileTypeInfo extends TPDNoStateNoIdBaseObject {

	private static final long serialVersionUID = -6715091478047022683L;

		private String fileType;
		private String fileTypeCount;
		private String fileTypeEarliest;
		//input is a number of hours from now,
		//stored as an estimated end time in milliseconds
		private String fileTypeEndEstimate;
		private String fileTypePctUsed;
		private String fileTypeSize;

		
		public String getFileType() {
			return fileType;
		}
		public void setFileType(String fileType) {
			this.fileType = fileType;
		}
		public String getFileTypeCount() {
			return fileTypeCount;
		}
		public void setFileTypeCount(String fileTypeCount) {
			this.fileTypeCount = fileTypeCount;
		}
		public String getFileTypeEarliest() {
			return fileTypeEarliest;
		}
		public void setFileTypeEarliest(String fileTypeEarliest) {
			if(fileTypeEarliest != null)
			{
				// For example, "1700" becomes "1700000"; a fraction such as "1.5" throws, because
				// Long.parseLong accepts only integers.
				this.fileTypeEarliest = String.valueOf(1000L*Long.parseLong(fileTypeEarliest));
			}
		}
		public String getFileTypeEndEstimate() {
			return fileTypeEndEstimate;
		}
		
		
		public void setFileTypeEndEstimate(String fileTypeEstHours) {
			if(fileTypeEstHours != null)
			{
				// Integer division truncates the current time to whole hours, so the estimate
				// lands on an hour boundary plus the input. At 10.7 hours since the epoch with
				// input "2.5", the result is (10 + 2.5) * 3600000 = 45000000.0, which
				// String.valueOf writes in Double.toString form as "4.5E7".
				long currentTimeHours = (System.currentTimeMillis()/(60*60*1000));
				this.fileTypeEndEstimate = String.valueOf((currentTimeHours + Double.parseDouble(fileTypeEstHours))*(60*60*1000));
			}
		}

		
		public String getFileTypePctUsed() {
			return fileTypePctUsed;
		}
		public void setFileTypePctUsed(String fileTypePctUsed) {
			if(fileTypePctUsed != null)
			{
				// "##.##" keeps at most two decimals and drops trailing zeros, using
				// DecimalFormat's default HALF_EVEN rounding and the default locale's separator.
				// For example, "45.678" becomes "45.68" and "50.0" becomes "50".
				this.fileTypePctUsed = String.valueOf(new DecimalFormat("##.##").format(Double.parseDouble(fileTypePctUsed)));
			}
		}
		public String getFileTypeSize() {
			return fileTypeSize;
		}
		public void setFileTypeSize(String fileTypeSize) {
			if(fileTypeSize != null)
			{
			// Divides by 1048576 (2^20) before formatting, so "3145728" becomes "3" and "1572864"
			// becomes "1.5".
			this.fileTypeSize = String.valueOf(new DecimalFormat("##.##").format(Double.parseDouble(fileTypeSize)/1048576d));
			}
		}
		/**
		 * The class must match exactly, so a subclass instance never equals this one.
		 * EqualsBuilder treats two nulls as equal, so fields that were never set match each other.
		 */
		@Override
		public boolean equalProperties(Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;

			TPDSysReporterFileTypeInfo that = (TPDSysReporterFileTypeInfo) obj;

			return new EqualsBuilder()
					.append(fileType, that.fileType)
					.append(fileTypeCount, that.fileTypeCount)
					.append(fileTypeEarliest, that.fileTypeEarliest)
					.append(fileTypeEndEstimate, that.fileTypeEndEstimate)
					.append(fileTypePctUsed, that.fileTypePctUsed)
					.append(fileTypeSize, that.fileTypeSize)
					.isEquals();
		}
}
