package com.zenledex.hystagelight.ModelLevel;

/**
 * @Description: 任务状态
 */
public enum TaskState {
    // 空闲
    Free,
    // 工作中
    Working
}
