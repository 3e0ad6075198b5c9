/*
 * Works out the confapps directory before configuration files are read and publishes it as
 * properties of highest precedence. The directory comes from an explicit "confapps" property if
 * one is set, otherwise from confapps plus the optional belvafen.contextPath, placed under
 * catalina.base when that is defined and under the working directory when it is not. It then sets
 * spring.config.location, spring.messages.basename and "confapps" (as an absolute path) for later
 * readers such as ConfappsAutoConfiguration and ConfappsResourceLoader.
 */
package it.belvafen.confapps;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.config.ConfigFileApplicationListener;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * Il compito di questa classe è ottenere il path di confapps.<br/>
 * La stabilizzazione di confapps implica il controllo della proprietà <strong>spring.messages.basename</strong>
 */
public class ConfappsEnvPostProcessor implements EnvironmentPostProcessor, Ordered {

	public static final String CONFAPPS_PROPERTY = "confapps";

	@Override
	public int getOrder() {
		// Just before ConfigFileApplicationListener, so that it reads the spring.config.location set here.
		return ConfigFileApplicationListener.DEFAULT_ORDER - 1;
	}

	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {

		File confappsFile = getConfappsFile(environment);
		// The basename below is built by plain concatenation, so it depends on this URI ending in
		// "/", which File.toURI gives only when the directory exists.
		String urlConfappsLocation = confappsFile.toURI().toString();

		Map<String, Object> props = new LinkedHashMap<>();
		props.put("spring.config.location", urlConfappsLocation);
		props.put("spring.messages.basename", urlConfappsLocation + "messages,classpath:messages");
		props.put(CONFAPPS_PROPERTY, confappsFile.getAbsolutePath());

		// addFirst gives these values precedence over every other source, so any user-set basename
		// or config location is replaced.
		environment.getPropertySources().addFirst(new MapPropertySource(CONFAPPS_PROPERTY, props));
	}

	private String getRelativeConfappsLocation(ConfigurableEnvironment environment) {
		// E.g. "/shop" gives confapps/shop on a "/" separator system; no context path gives just
		// "confapps".
		String contextPath = environment.getProperty("belvafen.contextPath");

		if(contextPath == null)
			return CONFAPPS_PROPERTY;

		if (contextPath.startsWith("/"))
			contextPath = contextPath.substring(1);

		return CONFAPPS_PROPERTY + File.separator + contextPath;
	}


	private File getConfiguredConfapps(ConfigurableEnvironment environment) {
		String confappsLocation = environment.getProperty(CONFAPPS_PROPERTY);
		// Blank values count as unset; a "file:" prefix is dropped, so "file:/etc/confapps"
		// becomes /etc/confapps.
		if(confappsLocation != null && confappsLocation.trim().length() > 0) {
			if(confappsLocation.startsWith("file:"))
				confappsLocation = confappsLocation.substring(5);

			return new File(confappsLocation);
		}

		return null;
	}

	private File getConfappsFile(ConfigurableEnvironment environment) {
		File confapps = getConfiguredConfapps(environment);
		if(confapps != null)
			return confapps;

		String relativeConfapps = getRelativeConfappsLocation(environment);

		// Under a servlet container that sets catalina.base, e.g. /opt/tomcat, the result is
		// /opt/tomcat/confapps/shop; otherwise the path is relative to the working directory.
		String catalinaBase = environment.getProperty("catalina.base");
		if(catalinaBase != null)
			return new File(catalinaBase, relativeConfapps);

		return new File(relativeConfapps);
	}
}
