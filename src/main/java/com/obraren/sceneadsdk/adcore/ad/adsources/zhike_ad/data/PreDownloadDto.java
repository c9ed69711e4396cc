/*
 * Turns a PreloadConfig into a flat list of pre-download entries and returns them in ascending
 * sort order. Each entry holds a download URL, package name, app name, ad source id, launch type
 * id, item id and sort key. The static parse method walks the config items and skips any item that
 * has no launch or launch param. It fills each entry through the setters, then orders the list
 * with compareBySort. The rest is a plain bean whose equals and hashCode cover all seven fields,
 * with canEqual letting a subclass refuse equality.
 */
package com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.data;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.predownload.PreloadConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreDownloadDto {

    private int id;
    private String mUrl;
    private String mPackageName;
    private String mAppName;
    /**
     * Filled from the config item's ad source id, not from the launch param.
     */
    private String resourceId;
    /**
     * Filled from the item's launch, not from its param.
     */
    private int typeId;
    /**
     * Sort key from the config item; parse orders its result ascending by this value.
     */
    private int sort;

    /**
     * 解析预下载配置，按 sort 升序返回
     * */
    public static List<PreDownloadDto> parse(PreloadConfig config) {
        // A null config or a null item list yields an empty list, not null, so callers can iterate
        // without a null check.
        List<PreDownloadDto> result = new ArrayList<>();
        if (config == null || config.getList() == null) {
            return result;
        }
        List<PreloadConfig.PreloadItem> configList = config.getList();
        for (int i = 0; i < configList.size(); i++) {
            PreloadConfig.PreloadItem item = configList.get(i);
            PreloadConfig.Launch launch = item.getLaunch();
            // Items without a launch or a param are dropped rather than turned into a partly
            // filled entry, so the result can be shorter than the config list.
            if (launch == null) {
                continue;
            }
            PreloadConfig.LaunchParam param = launch.getParam();
            if (param == null) {
                continue;
            }
            PreDownloadDto preDownloadDto = new PreDownloadDto();
            preDownloadDto.setMPackageName(param.getPackageName());
            preDownloadDto.setMUrl(param.getDownloadUrl());
            preDownloadDto.setMAppName(param.getAppName());
            preDownloadDto.setSort(item.getSort());
            preDownloadDto.setResourceId(item.getAdSourceId());
            preDownloadDto.setTypeId(launch.getTypeId());
            preDownloadDto.setId(item.getId());

            result.add(preDownloadDto);
        }

        // 排序
        Collections.sort(result, (preDownloadDto1, preDownloadDto2) -> compareBySort(preDownloadDto1, preDownloadDto2));

        return result;
    }

    private static int compareBySort(PreDownloadDto preDownloadDto1, PreDownloadDto preDownloadDto2) {
        // Negative when the first entry sorts earlier; e.g. sorts 2 and 5 give -3, so the first
        // entry is placed ahead.
        return preDownloadDto1.getSort() - preDownloadDto2.getSort();
    }

    public PreDownloadDto() {
    }

    public String getMUrl() {
        return mUrl;
    }

    public void setMUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getMPackageName() {
        return mPackageName;
    }

    public void setMPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getMAppName() {
        return mAppName;
    }

    public void setMAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Joins decoded label strings around every field in this order: id, url, package name, app
     * name, resource id, type id, sort.
     */
    @Override public String toString() {
        return StringDecoder.decode("") + getId() + StringDecoder.decode("")
                + getMUrl() + StringDecoder.decode("")
                + getMPackageName() + StringDecoder.decode("")
                + getMAppName() + StringDecoder.decode("")
                + getResourceId() + StringDecoder.decode("")
                + getTypeId() + StringDecoder.decode("")
                + getSort() + StringDecoder.decode("");
    }

    /**
     * equals calls this on the other object, so a subclass that narrows it cannot compare equal to
     * a plain instance in one direction only.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PreDownloadDto;
    }

    @Override public boolean equals(Object o) {
        if (o == this)
            return true;
        if (! (o instanceof PreDownloadDto))
            return false;
        PreDownloadDto other = (PreDownloadDto) o;
        // Asking the other side keeps equals symmetric when a subclass overrides canEqual.
        if (!other.canEqual(this))
            return false;
        if (this.getId() != other.getId())
            return false;
        if (this.getTypeId() != other.getTypeId())
            return false;
        if (this.getSort() != other.getSort())
            return false;
        Object thisUrl = this.getMUrl();
        Object otherUrl = other.getMUrl();
        // Two null strings count as equal; a null against a non-null counts as different.
        if (thisUrl == null ? otherUrl != null : ! thisUrl.equals(otherUrl))
            return false;
        Object thisPackageName = this.getMPackageName();
        Object otherPackageName = other.getMPackageName();
        if (thisPackageName == null ? otherPackageName != null : ! thisPackageName.equals(otherPackageName))
            return false;
        Object thisAppName = this.getMAppName();
        Object otherAppName = other.getMAppName();
        if (thisAppName == null ? otherAppName != null : ! thisAppName.equals(otherAppName))
            return false;
        Object thisResourceId = this.getResourceId();
        Object otherResourceId = other.getResourceId();
        if (thisResourceId == null ? otherResourceId != null : ! thisResourceId.equals(otherResourceId))
            return false;
        return true;
    }

    @Override public int hashCode() {
        // Folds each field in with multiplier 59, starting from 1, and gives null strings the
        // fixed value 43, so objects that are equal under equals hash alike; e.g. the id step
        // alone turns 1 into 59 + id.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getId();
        result = result * PRIME + this.getTypeId();
        result = result * PRIME + this.getSort();
        Object url = this.getMUrl();
        result = result * PRIME + (url == null ? 43 : url.hashCode());
        Object packageName = this.getMPackageName();
        result = result * PRIME + (packageName == null ? 43 : packageName.hashCode());
        Object appName = this.getMAppName();
        result = result * PRIME + (appName == null ? 43 : appName.hashCode());
        Object resourceId = this.getResourceId();
        result = result * PRIME + (resourceId == null ? 43 : resourceId.hashCode());
        return result;
    }
}
