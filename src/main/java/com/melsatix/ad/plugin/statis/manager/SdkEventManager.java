/*
 * A minimal store contract: save a row, count the rows of one bean class, and set the row cap that
 * saving keeps to.
 */
package com.melsatix.ad.plugin.statis.manager;

/**
 * A local store of statistics rows that SdkEventReporter and the log uploader save to and count.
 */
public interface SdkEventManager {

    void save(Object bean);

    long getCount(Class beanClass);

    void setMaxSaveCount(int maxSaveCount);
}
