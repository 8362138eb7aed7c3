/*
 * Minimal contract for a module that is started by one init call.
 */
package module;

/**
 * 可初始化的广告模块
 */
public interface AdModule {
    void init();
}
