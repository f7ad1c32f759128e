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
@Table(name = "se_monitor_image_log")
public class MonitorImageLog extends AbstractEntity {

	private static final long serialVersionUID = -1L;
	/**
	 * IDENTITY leaves key generation to the database's auto-increment column, so the id stays null
	 * until the entity is inserted.
	 */
	@Id
	@Column(name = "MONITOR_IMAGE_LOG_ID", nullable = false)
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long monitorImageLogId;
	
	/**
	 * Not mapped to any column, so its value lives only on the in-memory object and is lost when
	 * the entity is reloaded from the database.
	 */
	@Transient
	private String monitorImageLogIds;

	/**
	 * 资源id
	 */
	@Column(name = "RESOURCE_TOOL_ID")
	private String resourceId;
	
	/**
	 * 图片文件URL
	 */
	@Column(name = "IMAGE_URL")
	private String imageUrl;
	
	/**
	 * 文件名
	 */
	@Column(name = "FILE_NAME")
	private String fileName;
	
	/**
	 * 文件大小
	 */
	@Column(name = "FILE_SIZE")
	private Long fileSize;
	
	/**
	 * 图片时间
	 */
	@JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	@Column(name = "IMAGE_TIME")
	private Date imageTime;
	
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

	public Long getMonitorImageLogId() {
		return monitorImageLogId;
	}

	public String getMonitorImageLogIds() {
		return monitorImageLogIds;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	/**
	 * The field's JsonFormat renders this date in GMT+8. For example, an instant of 02:00:00 UTC
	 * serializes as 10:00:00 on the same day.
	 */
	public Date getImageTime() {
		return imageTime;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setMonitorImageLogId(Long monitorImageLogId) {
		this.monitorImageLogId = monitorImageLogId;
	}

	public void setMonitorImageLogIds(String monitorImageLogIds) {
		this.monitorImageLogIds = monitorImageLogIds;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public void setImageTime(Date imageTime) {
		this.imageTime = imageTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
