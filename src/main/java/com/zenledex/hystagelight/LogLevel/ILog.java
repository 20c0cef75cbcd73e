/*
 * Logging contract with one method per level (assert, debug, error, info, warn, verbose), each
 * taking a tag and a message.
 */
package com.zenledex.hystagelight.LogLevel;

/**
 * 日志接口类
 */
public interface ILog {
    public void loga(final String tag, final String msg);

    public void logd(final String tag, final String msg);

    public void loge(final String tag, final String msg);

    public void logi(final String tag, final String msg);

    public void logw(final String tag, final String msg);

    public void logv(final String tag, final String msg);
}
