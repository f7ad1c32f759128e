/*
 * Maps one row of se_monitor_video_log to a JPA entity holding a recorded video's resource, URL,
 * file name and begin and end times. The repository queries filter on the resource and these two
 * times. Jackson writes both dates as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the server's zone.
 */
package com.ai.bss.monitor.videolog.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "se_monitor_video_log")
public class MonitorVideoLog extends AbstractEntity {

	private static final long serialVersionUID = -1L;
	/**
	 * The database assigns this key on insert through an identity column, so it stays null on a
	 * new entity until it is saved.
	 */
	@Id
	@Column(name = "MONITOR_VIDEO_LOG_ID", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long monitorVideoLogId;
	
	/**
	 * It is not mapped to any column, so it is never saved or loaded; it only carries a string of
	 * ids in memory or in JSON.
	 */
	@Transient
	private String monitorVideoLogIds;

	/**
	 * 资源id
	 */
	@Column(name = "RESOURCE_TOOL_ID")
	private String resourceId;
	
	/**
	 * 视频文件URL
	 */
	@Column(name = "VIDEO_URL")
	private String videoUrl;
	
	/**
	 * 文件名
	 */
	@Column(name = "FILE_NAME")
	private String fileName;

	/**
	 * 起始时间
	 */
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name = "BEGIN_TIME")
	private Date beginTime;
	
	/**
	 * 结束时间
	 */
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name = "END_TIME")
	private Date endTime;

	public Long getMonitorVideoLogId() {
		return monitorVideoLogId;
	}

	public String getMonitorVideoLogIds() {
		return monitorVideoLogIds;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setMonitorVideoLogId(Long monitorVideoLogId) {
		this.monitorVideoLogId = monitorVideoLogId;
	}

	public void setMonitorVideoLogIds(String monitorVideoLogIds) {
		this.monitorVideoLogIds = monitorVideoLogIds;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * A row with no end time never matches selectLastBeginTime, because the END_TIME <= comparison
	 * is not true for SQL null.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
