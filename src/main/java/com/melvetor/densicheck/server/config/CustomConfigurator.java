/*
 * Lets the websocket container obtain endpoint objects as Spring beans instead of constructing
 * them itself. The context is kept in a static field, so any instance of this configurator can use
 * it, but only after setApplicationContext has run.
 */
package com.melvetor.densicheck.server.config;

import javax.websocket.server.ServerEndpointConfig;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CustomConfigurator extends ServerEndpointConfig.Configurator implements ApplicationContextAware {

	private static volatile BeanFactory context;

	@Override
	public <T> T getEndpointInstance(Class<T> clazz)
			throws InstantiationException {
		return context.getBean(clazz);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		context = applicationContext;
	}

}
