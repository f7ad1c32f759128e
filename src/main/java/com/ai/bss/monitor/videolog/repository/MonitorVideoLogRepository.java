/*
 * Spring Data repository for video-log entities that deletes by ids and lists one resource's
 * videos whose begin time falls in a range. Two native queries find the earliest and latest begin
 * times around a window, and each returns null when no row matches.
 */
package com.ai.bss.monitor.videolog.repository;

import com.ai.bss.monitor.videolog.model.MonitorVideoLog;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface MonitorVideoLogRepository extends JpaRepository<MonitorVideoLog, Serializable> {
	/**
	 * Spring Data builds this from the method name: it loads the entities whose id is in the list
	 * and removes each one, so an empty list deletes nothing.
	 */
	void deleteByMonitorVideoLogIdIn(List<Long> monitorVideoLogIds);
	//根据资源标识获取不早于指定时间的最早视频起始时间
	@Query(value = "SELECT min(begin_time) beginTime FROM se_monitor_video_log\n" +
	        "WHERE  RESOURCE_TOOL_ID=:resourceId AND BEGIN_TIME>=:beginTime", nativeQuery = true)
    Date selectFirstBeginTime(@Param("resourceId") String resourceId, @Param("beginTime") Date beginTime);
    //根据资源标识获取结束时间不晚于指定时间的最晚视频起始时间
    @Query(value = "SELECT max(begin_time) beginTime FROM se_monitor_video_log\n" +
            "WHERE  RESOURCE_TOOL_ID=:resourceId AND END_TIME<=:endTime", nativeQuery = true)
    Date selectLastBeginTime(@Param("resourceId") String resourceId, @Param("endTime") Date endTime);
    //根据资源标识、开始结束时间获取视频日志列表，以起始时间升序排列
	List<MonitorVideoLog> findByResourceIdAndBeginTimeBetweenOrderByBeginTime(String resourceId, Date startTime, Date endTime);
}
