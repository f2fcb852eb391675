/*
 * Spring condition that enables the beans marked with it only when the environment property "mode"
 * equals "testing" exactly. A missing property or any other value, including one that differs only
 * in case, leaves those beans out.
 */
package com.melvetor.densicheck.server.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.type.AnnotatedTypeMetadata;

@Configuration
@PropertySource("classpath:/config.properties")
public class TestingCondition implements Condition {

	private static final String TESTING = "testing";
	private static final String MODE = "mode";

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		return TESTING.equals(context.getEnvironment().getProperty(MODE));
	}

}
