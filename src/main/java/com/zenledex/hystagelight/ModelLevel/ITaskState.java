/*
 * Callback for task progress; returnTaskState receives one of the four int constants, from start 0
 * to finish 3.
 */
package com.zenledex.hystagelight.ModelLevel;

/**
 * 任务状态回调接口
 */
public interface ITaskState {

    int start = 0;
    int working = 1;
    int failure = 2;
    int finish = 3;

    void returnTaskState(final int flag);
}
