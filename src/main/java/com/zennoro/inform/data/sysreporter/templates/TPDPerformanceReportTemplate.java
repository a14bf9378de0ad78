package com.zennoro.inform.data.sysreporter.templates;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Base for performance report templates. It keeps the user's report settings as mostly string
 * fields, checks them against an array's version and license, and persists itself as a single JSON
 * string through writeExternal and readExternal.
 */
public abstract class TPDPerformanceReportTemplate extends TPDBaseObject implements TPDPersistedBaseObject,
    Cloneable, Shadowable {

  private static final Logger logger = Logger.getLogger(TPDPerformanceReportTemplate.class);

  /**
   * Holds the value to which topN/bottomN is reset if it is not currently supported.
   */
  public static final String DEFAULT_TOPN_BOTTOMN = "10";

  private static final long serialVersionUID = 1L;

  private String componentName;
  private String subComponentName;
  private String templateType;
  private String dataType;
  private String category;
  private String templateName;
  private String description;
  private String reportType;
  private String resolution;
  private String period;
  private String groupBys;
  private String chartType;
  private String metricTypes;
  private String pluginName;
  private String serviceName;
  private String relName;
  private String beginTime;
  private String endTime;
  private boolean isPeriodSelected;
  private String topN;
  private String bottomN;
  private TPDLiveReportTemplateInfo liveReportTemplateInfo;
  private TPDHistogramQueryParameters histogramQueryParameters;
  private String selectedOrderOfObjectsOption;
  private String orderBy;
  private String compareBy;
  private Boolean isCompareBySelected;
  private String numberOfObjectsSelected;

  private String arrayUserName;

  // to check whether template is tied with arrays license
  // E.g If template as to be run on arrays only with SR license then isTiedWithSrLicense set to
  // true
  // for all other templates this value will be false
  private boolean isTiedWithSrLicense;

  private boolean isTiedWithComponentLicense;
  private String minSupporedVersion;
  private String scheduleTaskUID;

  private String compareWithOption;
  private String systemsToCompareWith; // UIDS of selected systems to compare with
  private String selectedUIDs;
  private String templateUID;
  private String ssmcVersion;

  private String creationType;
  private String arrayVersion;
  private String perfDataType;
  private String perfDataTypeOptions;

  private String componentCategory;
  private String compareMetric;

  private int usageCount;
  private long lastAccessTime;

  public String getPerfDataTypeOptions() {
    return perfDataTypeOptions;
  }

  public void setPerfDataTypeOptions(String perfDataTypeOptions) {
    this.perfDataTypeOptions = perfDataTypeOptions;
  }

  public String getComponentCategory() {
    return componentCategory;
  }
  
  public void setComponentCategory(String component) {
    this.componentCategory = component;
  }

  public String getCompareMetric() {
    return compareMetric;
  }
  
  public void setCompareMetric(String metric) {
    this.compareMetric = metric;
  }
  
  public String getArrayVersion() {
    return arrayVersion;
  }

  public void setArrayVersion(String arrayVersion) {
    this.arrayVersion = arrayVersion;
  }

  public String getCreationType() {
    return creationType;
  }

  public void setCreationType(String creationType) {
    this.creationType = creationType;
  }

  /**
   * @return the componentName
   */
  public String getComponentName() {
    return componentName;
  }

  /**
   * @param componentName the componentName to set
   */
  public void setComponentName(String componentName) {
    this.componentName = componentName;
  }

  /**
   * @return the templateType
   */
  public String getTemplateType() {
    return templateType;
  }

  /**
   * @param templateType the templateType to set
   */
  public void setTemplateType(String templateType) {
    this.templateType = templateType;
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public String getReportCategory() {
    return category;
  }

  public void setReportCategory(String category) {
    this.category = category;
  }

  public String getTemplateName() {
    return templateName;
  }

  public void setTemplateName(String templateName) {
    this.templateName = templateName;
  }

  public String getReportType() {
    return reportType;
  }

  public void setReportType(String reportType) {
    this.reportType = reportType;
  }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) {
    this.resolution = resolution;
  }

  public String getPeriod() {
    return period;
  }

  public void setPeriod(String period) {
    this.period = period;
  }

  public String getGroupBys() {
    return groupBys;
  }

  public void setGroupBys(String groupBys) {
    this.groupBys = groupBys;
  }

  public String getChartType() {
    return chartType;
  }

  public void setChartType(String chartType) {
    this.chartType = chartType;
  }

  public String getMetricTypes() {
    return metricTypes;
  }

  public void setMetricTypes(String metricTypes) {
    this.metricTypes = metricTypes;
  }

  public String getPluginName() {
    return pluginName;
  }

  public void setPluginName(String pluginName) {
    this.pluginName = pluginName;
  }

  public String getServiceName() {
    return serviceName;
  }

  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public String getRelName() {
    return relName;
  }

  public void setRelName(String relName) {
    this.relName = relName;
  }

  public String getBeginTime() {
    return beginTime;
  }

  public void setBeginTime(String beginTime) {
    this.beginTime = beginTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public boolean isPeriodSelected() {
    return isPeriodSelected;
  }

  public void setPeriodSelected(boolean isPeriodSelected) {
    this.isPeriodSelected = isPeriodSelected;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getTopN() {
    return topN;
  }

  public void setTopN(String topN) {
    this.topN = topN;
  }

  public String getBottomN() {
    return bottomN;
  }

  public void setBottomN(String bottomN) {
    this.bottomN = bottomN;
  }

  /**
   * @return the histogramQueryParameters
   */
  public TPDHistogramQueryParameters getHistogramQueryParameters() {
    return histogramQueryParameters;
  }

  /**
   * @param histogramQueryParameters the histogramQueryParameters to set
   */
  public void setHistogramQueryParameters(TPDHistogramQueryParameters histogramQueryParameters) {
    this.histogramQueryParameters = histogramQueryParameters;
  }

  public String getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(String orderBy) {
    this.orderBy = orderBy;
  }

  /**
   * Returns compareBy only when isCompareBySelected is exactly TRUE. A null or false flag yields
   * null even if compareBy is stored.
   */
  public String getCompareByIfSelected() {
    if (isCompareBySelected != null && isCompareBySelected) {
      return compareBy;
    }
    return null;
  }

  /**
   * This method returns the compareBy string as stored regardless of whether it is
   * selected or not.
   * 
   * @return String - the stored value of compareBy.
   */
  public String getCompareBy() {
    return compareBy;
  }

  public void setCompareBy(String compareBy) {
    this.compareBy = compareBy;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getSubComponentName() {
    return subComponentName;
  }

  public void setSubComponentName(String subComponentName) {
    this.subComponentName = subComponentName;
  }

  /**
   * @return the selectedOrderOfObjectsOption
   */
  public String getSelectedOrderOfObjectsOption() {
    return selectedOrderOfObjectsOption;
  }

  /**
   * @param selectedOrderOfObjectsOption the selectedOrderOfObjectsOption to set
   */
  public void setSelectedOrderOfObjectsOption(String selectedOrderOfObjectsOption) {
    this.selectedOrderOfObjectsOption = selectedOrderOfObjectsOption;
  }

  /**
   * @return the numberOfObjectsSelected
   */
  public String getNumberOfObjectsSelected() {
    return numberOfObjectsSelected;
  }

  /**
   * @param numberOfObjectsSelected the numberOfObjectsSelected to set
   */
  public void setNumberOfObjectsSelected(String numberOfObjectsSelected) {
    this.numberOfObjectsSelected = numberOfObjectsSelected;
  }

  public TPDLiveReportTemplateInfo getLiveReportTemplateInfo() {
    return liveReportTemplateInfo;
  }

  public void setLiveReportTemplateInfo(TPDLiveReportTemplateInfo liveReportTemplateInfo) {
    this.liveReportTemplateInfo = liveReportTemplateInfo;
  }

  public String getArrayUserName() {
    return arrayUserName;
  }

  public void setArrayUserName(String arrayUserName) {
    this.arrayUserName = arrayUserName;
  }

  public boolean isTiedWithSrLicense() {
    return isTiedWithSrLicense;
  }

  public void setTiedWithSrLicense(boolean isTiedWithSrLicense) {
    this.isTiedWithSrLicense = isTiedWithSrLicense;
  }

  public boolean isTiedWithComponentLicense() {
    return isTiedWithComponentLicense;
  }

  public void setTiedWithComponentLicense(boolean isTiedWithComponentLicenseOrVersion) {
    this.isTiedWithComponentLicense = isTiedWithComponentLicenseOrVersion;
  }

  public String getMinSupporedVersion() {
    return minSupporedVersion;
  }

  public void setMinSupporedVersion(String minSupporedVersion) {
    this.minSupporedVersion = minSupporedVersion;
  }

  public String getScheduleTaskUID() {
    return scheduleTaskUID;
  }

  public void setScheduleTaskUID(String scheduleTaskUID) {
    this.scheduleTaskUID = scheduleTaskUID;
  }

  /**
   * @return the isCompareBySelected
   */
  public Boolean getIsCompareBySelected() {
    return isCompareBySelected;
  }

  /**
   * @param isCompareBySelected the isCompareBySelected to set
   */
  public void setIsCompareBySelected(Boolean isCompareBySelected) {
    this.isCompareBySelected = isCompareBySelected;
  }

  /**
   * @return the usageCount
   */
  public int getUsageCount() {
    return usageCount;
  }

  /**
   * @param usageCount the usageCount to set
   */
  public void setUsageCount(int usageCount) {
    this.usageCount = usageCount;
  }

  /**
   * @return the lastAccessTime
   */
  public long getLastAccessTime() {
    return lastAccessTime;
  }

  /**
   * @param lastAccessTime the lastAccessTime to set
   */
  public void setLastAccessTime(long lastAccessTime) {
    this.lastAccessTime = lastAccessTime;
  }

  /**
   * Validates if provided array support collecting SR with current license.
   * <ul>
   * 
   * <li>If isTiedWithSrLicense is true, we will validate presence of SR license.</li>
   * <li>If isTiedWithSrLicense is false, we consider it as valid template and do not do license
   * check</li>
   * </ul>
   * 
   * @param tpdStorageArray
   * @return true if the array has a license and, when required, the SR license is enabled
   */
  protected boolean isValidSrLicense(TPDStorageArray tpdStorageArray) {
    // An array without a license object always fails, even when the template is not tied to the SR
    // license. When it is tied, the result follows isSREnabled.
    boolean retVal = false;
    if (tpdStorageArray.getLicense() != null) {
      if (isTiedWithSrLicense) {
        retVal = tpdStorageArray.getLicense().isSREnabled();
      } else {
        retVal = true;
      }
    }
    return retVal;
  }

  /**
   * @param tpdStorageArray
   * @return true if array version is greater than or equal to the minimum supported version
   */
  protected boolean validateVersion(TPDStorageArray tpdStorageArray) {
    // An array with no version always fails the check. Otherwise the array version must be greater
    // than or equal to minSupporedVersion, after conversion by makeTpdVersion.
    boolean retVal = false;
    if (tpdStorageArray.getVersion() != null) {
      retVal = tpdStorageArray.getVersion().greaterThanEquals(TPDCalculateUtil.makeTpdVersion(minSupporedVersion));
    }
    return retVal;
  }

  /**
   * Checks if this template is valid for the provided array. Validates array version and, if
   * required, the SR license.
   * 
   * @param tpdStorageArray
   * @return true if the template can be used for current array
   */
  public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {
    // The version is checked first. Because && short-circuits, the license is read only when the
    // version check passes.
    return validateVersion(tpdStorageArray) && isValidSrLicense(tpdStorageArray);
  }


   /**
   * @return the compareWithOption
   */
  public String getCompareWithOption() {
    return compareWithOption;
  }

  /**
   * @param compareWithOption the compareWithOption to set
   */
  public void setCompareWithOption(String compareWithOption) {
    this.compareWithOption = compareWithOption;
  }

  /**
   * @return the systemsToCompareWith
   */
  public String getSystemsToCompareWith() {
    return systemsToCompareWith;
  }

  /**
   * @param systemsToCompareWith the systemsToCompareWith to set
   */
  public void setSystemsToCompareWith(String systemsToCompareWith) {
    this.systemsToCompareWith = systemsToCompareWith;
  }

  /**
   * Returns SR command to run on array node.
   * 
   * @return a String containing array command.
   */
  public abstract String getOnNodeSrCommand();

  /**
   * @return the selectedUIDs
   */
  public String getSelectedUIDs() {
    return selectedUIDs;
  }

  /**
   * @param selectedUIDs the selectedUIDs to set
   */
  public void setSelectedUIDs(String selectedUIDs) {
    this.selectedUIDs = selectedUIDs;
  }

  /**
   * @return the templateUID
   */
  public String getTemplateUID() {
    return templateUID;
  }

  /**
   * @param templateUID the templateUID to set
   */
  public void setTemplateUID(String templateUID) {
    this.templateUID = templateUID;
  }

  /**
   * @return the ssmcVersion
   */
  public String getSsmcVersion() {
    return ssmcVersion;
  }

  /**
   * @param ssmcVersion the ssmcVersion to set
   */
  public void setSsmcVersion(String ssmcVersion) {
    this.ssmcVersion = ssmcVersion;
  }

  public String getPerfDataType() {
    return perfDataType;
  }

  public void setPerfDataType(String perfDataType) {
    this.perfDataType = perfDataType;
  }

  @Override
  public boolean equalProperties(final Object obj) {
    // Two templates can be equal only if their runtime classes are identical, so instances of
    // different subclasses never match. The comparison includes the inherited name. It leaves out
    // usageCount, lastAccessTime, arrayVersion and creationType, so templates that differ only in
    // those still compare equal.
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    final TPDPerformanceReportTemplate that = (TPDPerformanceReportTemplate) obj;
    return new EqualsBuilder().append(componentName, that.componentName)
        .append(subComponentName, that.subComponentName).append(templateType, that.templateType)
        .append(dataType, that.dataType).append(category, that.category)
        .append(templateName, that.templateName).append(name, that.name)
        .append(description, that.description).append(reportType, that.reportType)
        .append(resolution, that.resolution).append(period, that.period)
        .append(groupBys, that.groupBys).append(chartType, that.chartType)
        .append(metricTypes, that.metricTypes).append(pluginName, that.pluginName)
        .append(serviceName, that.serviceName).append(relName, that.relName)
        .append(beginTime, that.beginTime).append(endTime, that.endTime)
        .append(isPeriodSelected, that.isPeriodSelected).append(topN, that.topN)
        .append(bottomN, that.bottomN)
        .append(histogramQueryParameters, that.histogramQueryParameters)
        .append(liveReportTemplateInfo, that.liveReportTemplateInfo).append(orderBy, that.orderBy)
        .append(selectedOrderOfObjectsOption, that.selectedOrderOfObjectsOption)
        .append(isCompareBySelected, that.isCompareBySelected).append(compareBy, that.compareBy)
        .append(numberOfObjectsSelected, that.numberOfObjectsSelected)
        .append(arrayUserName, that.arrayUserName)
        .append(isTiedWithComponentLicense, that.isTiedWithComponentLicense)
        .append(isTiedWithSrLicense, that.isTiedWithSrLicense)
        .append(minSupporedVersion, that.minSupporedVersion)
        .append(scheduleTaskUID, that.scheduleTaskUID)
        .append(compareWithOption, that.compareWithOption)
        .append(systemsToCompareWith, that.systemsToCompareWith)
        .append(selectedUIDs, that.selectedUIDs).append(templateUID, that.templateUID)
        .append(ssmcVersion, that.ssmcVersion).append(perfDataType,that.perfDataType)
        .append(componentCategory, that.componentCategory).append(compareMetric, that.compareMetric)
        .append(perfDataTypeOptions, that.perfDataTypeOptions)
        .isEquals();
  }

  @Override
  public String toString() {
    // Null fields are left out of the output. The inherited name is printed under the label
    // reportName. The two license flags are primitives and are always printed.
    final StringBuilder sb = new StringBuilder("TPDPerformanceReportTemplate{");
    if (componentName != null) {
      sb.append("componentName='").append(componentName).append('\'');
    }
    if (subComponentName != null) {
      sb.append(", subComponentName='").append(subComponentName).append('\'');
    }
    if (templateType != null) {
      sb.append(", templateType='").append(templateType).append('\'');
    }
    if (dataType != null) {
      sb.append(", dataType='").append(dataType).append('\'');
    }
    if (category != null) {
      sb.append(", category='").append(category).append('\'');
    }
    if (templateName != null) {
      sb.append(", templateName='").append(templateName).append('\'');
    }
    if (name != null) {
      sb.append(", reportName='").append(name).append('\'');
    }
    if (reportType != null) {
      sb.append(", reportType='").append(reportType).append('\'');
    }
    if (resolution != null) {
      sb.append(", resolution='").append(resolution).append('\'');
    }
    if (period != null) {
      sb.append(", period='").append(period).append('\'');
    }
    if (groupBys != null) {
      sb.append(", groupBys='").append(groupBys).append('\'');
    }
    if (chartType != null) {
      sb.append(", chartType='").append(chartType).append('\'');
    }
    if (metricTypes != null) {
      sb.append(", metricTypes='").append(metricTypes).append('\'');
    }
    if (beginTime != null) {
      sb.append(", beginTime='").append(beginTime).append('\'');
    }
    if (endTime != null) {
      sb.append(", endTime='").append(endTime).append('\'');
    }
    if (topN != null) {
      sb.append(", topN='").append(topN).append('\'');
    }
    if (bottomN != null) {
      sb.append(", bottomN='").append(bottomN).append('\'');
    }
    if (histogramQueryParameters != null) {
      sb.append(", histogramQueryParameters=").append(histogramQueryParameters.toString());
    }
    if (liveReportTemplateInfo != null) {
      sb.append(", liveReportTemplateInfo=").append(liveReportTemplateInfo.toString());
    }
    if (orderBy != null) {
      sb.append(", orderBy='").append(orderBy).append('\'');
    }
    if (isCompareBySelected != null) {
      sb.append(", isCompareBySelected='").append(isCompareBySelected).append('\'');
    }
    if (compareBy != null) {
      sb.append(", compareBy='").append(compareBy).append('\'');
    }
    if (numberOfObjectsSelected != null) {
      sb.append(", numberOfObjectsSelected='").append(numberOfObjectsSelected).append('\'');
    }
    if (arrayUserName != null) {
      sb.append(", userName'").append(arrayUserName).append('\'');
    }
    sb.append(", isTiedWithSrLicense='").append(isTiedWithSrLicense).append('\'');
    sb.append(", isTiedWithComponentLicense='").append(isTiedWithComponentLicense).append('\'');
    if (minSupporedVersion != null) {
      sb.append(", minSupporedVersion='").append(minSupporedVersion).append('\'');
    }
    if (compareWithOption != null) {
      sb.append(", compareWithOpotion ='").append(compareWithOption).append('\'');
    }
    if (systemsToCompareWith != null) {
      sb.append(", systemsToCompareWith ='").append(systemsToCompareWith).append('\'');
    }
    if (selectedUIDs != null) {
      sb.append(", selectedUIDs ='").append(selectedUIDs).append('\'');
    }
    if (arrayVersion != null) {
      sb.append(", arrayVersion='").append(arrayVersion).append("'");
    }
    if (creationType != null) {
      sb.append(", creationType='").append(creationType).append("'");
    }
    if (templateUID != null) {
      sb.append(", templateUID ='").append(templateUID).append('\'');
    }
    if (ssmcVersion != null) {
      sb.append(", ssmcVersion ='").append(ssmcVersion).append('\'');
    }
    if (perfDataType != null) {
      sb.append(", perfDataType ='").append(perfDataType).append('\'');
    }
    if (perfDataTypeOptions != null) {
      sb.append(", perfDataTypeOptions ='").append(perfDataTypeOptions).append('\'');
    }
    if (componentCategory != null) {
      sb.append(", componentCategory ='").append(componentCategory).append('\'');
    }
    if (compareMetric != null) {
      sb.append(", compareMetric ='").append(compareMetric).append('\'');
    }
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // The whole object is written as one JSON string; writeJson sends one over 65535 encoded bytes
    // as a string object after an empty writeUTF.
    String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
    JsonUtils.writeJson(out, jsonEquivalent);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    // This read must mirror writeExternal: readJson returns the JSON form. The JSON is parsed
    // into a separate instance and then copied into this one, because readExternal has to fill the
    // object the stream already created.
    final String jsonEquivalent = JsonUtils.readJson(in);
    TPDPerformanceReportTemplate deserializedObject =
        JsonUtils.deserializerMapper.readValue(jsonEquivalent,
            TPDPerformanceReportTemplate.class);
    // Copying through setBaseProperties also normalises dataType, topN and bottomN, so a value
    // read back can differ from the one written.
    setBaseProperties(deserializedObject);
  }

    @Override
    public TPDPerformanceReportTemplate clone() {
        try {
            return (TPDPerformanceReportTemplate) super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    /**
   * This method is used to set the base properties from a provided object.
   * @param reportTemplate - the reportTemplate object to use to set the properties.
   */
  public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {
    // Copies every template field and the inherited base properties from reportTemplate into this
    // object. Nested objects and strings are shared by reference, not deep-copied. Three values
    // are normalised on the way: dataType, topN and bottomN.
    this.componentName = reportTemplate.componentName;
    this.subComponentName = reportTemplate.subComponentName;
    this.templateType = reportTemplate.templateType;
    // Normalises a stored "Real Time" data type to "Real time".
    if ("Real Time".equals(reportTemplate.getDataType())) {
      this.dataType = "Real time";
    } else {
      this.dataType = reportTemplate.dataType;
    }
    this.category = reportTemplate.category;
    this.templateName = reportTemplate.templateName;
    this.description = reportTemplate.description;
    this.reportType = reportTemplate.reportType;
    this.resolution = reportTemplate.resolution;
    this.period = reportTemplate.period;
    this.groupBys = reportTemplate.groupBys;
    this.chartType = reportTemplate.chartType;
    this.metricTypes = reportTemplate.metricTypes;
    this.pluginName = reportTemplate.pluginName;
    this.serviceName = reportTemplate.serviceName;
    this.relName = reportTemplate.relName;
    this.beginTime = reportTemplate.beginTime;
    this.endTime = reportTemplate.endTime;
    this.isPeriodSelected = reportTemplate.isPeriodSelected;
    // A topN or bottomN outside the supported set is replaced by DEFAULT_TOPN_BOTTOMN. For
    // example, "25" becomes "10", "50" stays "50", and null stays null. The report name is passed
    // only for the error log.
    this.topN = updateTopNBottomN(reportTemplate.getTopN(), reportTemplate.getName());
    this.bottomN = updateTopNBottomN(reportTemplate.getBottomN(), reportTemplate.getName());
    this.histogramQueryParameters = reportTemplate.histogramQueryParameters;
    this.liveReportTemplateInfo = reportTemplate.liveReportTemplateInfo;
    this.selectedOrderOfObjectsOption = reportTemplate.selectedOrderOfObjectsOption;
    this.orderBy = reportTemplate.orderBy;
    this.isCompareBySelected = reportTemplate.isCompareBySelected;
    this.compareBy = reportTemplate.compareBy;
    this.numberOfObjectsSelected = reportTemplate.numberOfObjectsSelected;
    this.arrayUserName = reportTemplate.arrayUserName;
    this.isTiedWithSrLicense = reportTemplate.isTiedWithSrLicense;
    this.isTiedWithComponentLicense = reportTemplate.isTiedWithComponentLicense;
    this.minSupporedVersion = reportTemplate.minSupporedVersion;
    this.scheduleTaskUID = reportTemplate.scheduleTaskUID;
    this.compareWithOption = reportTemplate.compareWithOption;
    this.systemsToCompareWith = reportTemplate.systemsToCompareWith;
    this.selectedUIDs = reportTemplate.selectedUIDs;
    this.creationType = reportTemplate.creationType;
    this.arrayVersion = reportTemplate.arrayVersion;
    this.templateUID = reportTemplate.templateUID;
    this.ssmcVersion = reportTemplate.ssmcVersion;
    this.perfDataType = reportTemplate.perfDataType;
    this.componentCategory = reportTemplate.componentCategory;
    this.compareMetric = reportTemplate.compareMetric;
    this.perfDataTypeOptions = reportTemplate.perfDataTypeOptions;
    this.usageCount = reportTemplate.usageCount;
    this.lastAccessTime = reportTemplate.lastAccessTime;

    if (reportTemplate.getHistogramQueryParameters() != null) {
      this.histogramQueryParameters.setBaseProperties(reportTemplate.getHistogramQueryParameters());
    }

    if (reportTemplate.getLiveReportTemplateInfo() != null) {
      this.liveReportTemplateInfo.setBaseProperties(reportTemplate.getLiveReportTemplateInfo());
    }

    // These inherited properties are copied through their setters because they live in the base
    // class, not in this one.
    this.setUID(reportTemplate.getUID());
    this.setParentUID(reportTemplate.getParentUID());
    this.setArrayUID(reportTemplate.getArrayUID());
    this.setName(reportTemplate.getName());
    this.setID(reportTemplate.getID());
    this.setDomain(reportTemplate.getDomain());
    this.setDomainAllowed(reportTemplate.isDomainAllowed());
    this.setOverallState(reportTemplate.getOverallState());
    this.setAtlasCreated(reportTemplate.getAtlasCreated());
    this.setAtlasModified(reportTemplate.getAtlasModified());
    this.setStickyObject(reportTemplate.isStickyObject());
  }

 /**
   * This method updates the value of topN and BottomN if its not any of the supported values.
   * @param currentTopNBottomN - current topN or bottomN as stored.
   * @param reportName - the report name used in the error log.
   * @return the updated topN or bottomN
   */
  private String updateTopNBottomN(String currentTopNBottomN, String reportName) {
    // Any exception is logged and swallowed, and the value passed in is then returned unchanged,
    // so callers never see a failure here.
    try {
      // Null passes through untouched, so a missing topN or bottomN is not given the default.
      if (currentTopNBottomN != null && !CheckForSupportedTopNBottomN(currentTopNBottomN)) {
        currentTopNBottomN = DEFAULT_TOPN_BOTTOMN;
      }
    } catch (Exception ex)  {
      logger.error("Unable to update topN/BottomN for " + reportName + " report.");
    }
    return currentTopNBottomN;
  }

    /**
   * Check if current topN or bottomN value is valid or not.
   * @param currentTopNBottomN - current topN or bottomN value.
   * @return - true if the topN or BottomN is valid and false if any other value.
   */
  private boolean CheckForSupportedTopNBottomN(String currentTopNBottomN) {
    // The check is an exact, case-sensitive string match. " 10", "010" and "10.0" all count as
    // unsupported.
    List<String> supportedTopNBottomN = Arrays.asList("10", "20", "50", "100");
    return supportedTopNBottomN.contains(currentTopNBottomN);
  }

   /**
   * This method create a dummy TPDBaseOp and returns it.
   * @param reportName - the name for the new TPDBaseOp.
   * @param arrayUID - the arrayUID for the new TPDBaseOp.
   * @return - The newly created dummy sysreporter op.
   */
  public TPDBaseOp createDummySysReporterOp(String reportName, String arrayUID) {
    // Creates a new op with only its name and array UID set. Every other property keeps its
    // default.
    final TPDBaseOp dummySysReporterOp = new TPDBaseOp();
    dummySysReporterOp.setName(reportName);
    dummySysReporterOp.setArrayUID(arrayUID);
    return dummySysReporterOp;
  }
}
