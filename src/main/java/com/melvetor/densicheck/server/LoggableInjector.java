package com.melvetor.densicheck.server;

import com.melvetor.densicheck.server.interfaces.Loggable;

import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Sets every field marked {@link Loggable}, in a bean's class and its superclasses, to the logger
 * of the bean's class. When the file handler could be made, those loggers write to it too.
 */
public class LoggableInjector implements BeanPostProcessor {

	private FileHandler fileHandler;

	@Override
	public Object postProcessBeforeInitialization(final Object bean, String beanName) throws BeansException {
		final Logger logger = Logger.getLogger(ClassUtils.getUserClass(bean).getName());
		ReflectionUtils.doWithFields(bean.getClass(), field -> {
			ReflectionUtils.makeAccessible(field);
			ReflectionUtils.setField(field, bean, logger);
			if (null != fileHandler && !Arrays.asList(logger.getHandlers()).contains(fileHandler)) {
				logger.addHandler(fileHandler);
			}
		}, field -> field.isAnnotationPresent(Loggable.class));
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	/**
	 * @param fileHandler the log file's handler, or null when it could not be made.
	 */
	@Autowired(required = false)
	public void setFileHandler(FileHandler fileHandler) {
		this.fileHandler = fileHandler;
	}
}
