/*
 * Spring MVC configuration that points message lookup, resource loading and static file serving at
 * the confapps directory, whose absolute path it reads from the "confapps" environment property
 * set by ConfappsEnvPostProcessor. Values under spring.messages are bound into the fields through
 * the setters and used by messageSource to build a reloadable message source. resourceLoader
 * installs a ConfappsResourceLoader on the application context, so files in confapps take
 * precedence over servlet-context files. addResourceHandlers serves static requests from confapps
 * first and then from the standard static locations.
 */
package it.belvafen.confapps;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.web.ResourceProperties;
import org.springframework.boot.autoconfigure.web.WebMvcProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.annotation.Order;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@ConfigurationProperties(prefix = "spring.messages")
@AutoConfigureBefore({WebMvcConfigurerAdapter.class})
@Order(1)
public class ConfappsAutoConfiguration extends WebMvcConfigurerAdapter {

	private final static Logger log = LoggerFactory.getLogger(ConfappsAutoConfiguration.class);

	// Supplies the standard static locations that are searched after confapps.
	@Autowired
	private ResourceProperties resourceProperties;
	// Supplies the static path pattern under which the handler is registered.
	@Autowired
	private WebMvcProperties mvcProperties;
	// Used only to read the "confapps" property when resource handlers are added.
	@Autowired
	private ApplicationContext applicationContext;

	// Comma-separated list; ConfappsEnvPostProcessor sets spring.messages.basename to the confapps
	// messages file followed by classpath:messages.
	private String basename = "messages";
	private Charset encoding = Charset.forName("UTF-8");
	// In ReloadableResourceBundleMessageSource a negative value caches the loaded bundles forever,
	// so the default -1 never reloads.
	private int cacheSeconds = -1;
	private boolean fallbackToSystemLocale = true;
	private boolean alwaysUseMessageFormat = false;

	@Bean
	public MessageSource messageSource() {
		// Built from the bound spring.messages values; a blank basename or a null encoding leaves
		// that setting at the library default.
		ReloadableResourceBundleMessageSource messageSource = new ReloadableResourceBundleMessageSource();
		if (StringUtils.hasText(this.basename)) {
			// All whitespace is removed before splitting, e.g. "file:/srv/confapps/messages,
			// classpath:messages" yields two basenames, and the first one listed wins when a key
			// appears in both.
			messageSource.setBasenames(
					StringUtils.commaDelimitedListToStringArray(
							StringUtils.trimAllWhitespace(this.basename)));
		}
		if (this.encoding != null) {
			messageSource.setDefaultEncoding(this.encoding.name());
		}
		messageSource.setFallbackToSystemLocale(this.fallbackToSystemLocale);
		messageSource.setCacheSeconds(this.cacheSeconds);
		messageSource.setAlwaysUseMessageFormat(this.alwaysUseMessageFormat);
		return messageSource;
	}

	//utilizzo la @Primary per far si che usi questo resourceLoader al posto di quello "vero", e aggiungo nella costruzione un'interfaccia applicationContext per poter aggiungere il nuovo resourceLoader
	@Primary
	@Bean
	public ResourceLoader resourceLoader(GenericApplicationContext applicationContext, ServletContext servletContext) {
		log.debug("Confapps: Creo il resourceLoader: confapps");
		// The loader reads the "confapps" property in its constructor, so the environment must
		// already hold it.
		ResourceLoader resourceLoader = new ConfappsResourceLoader(applicationContext.getEnvironment(), servletContext);
		// Setting it on the context makes getResource calls on the context go through the confapps
		// loader as well, not only beans that inject a ResourceLoader; @Primary makes it the one
		// chosen for injection.
		applicationContext.setResourceLoader(resourceLoader);
		return resourceLoader;
	}

	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		log.debug("Confapps: Aggiungo il path confapps per le risorse statiche");
		List<String> staticLocations = new ArrayList<String>();

		//la cartella confapps viene prima delle locazioni statiche standard
		String confappsLocation = applicationContext.getEnvironment().getProperty("confapps");
		// For an existing directory File.toURI ends in "/", e.g. /srv/confapps becomes
		// file:/srv/confapps/, which is needed for it to work as a resource base location.
		staticLocations.add(new File(confappsLocation).toURI().toString());
		// Locations are tried in list order, so a file in confapps shadows a file with the same
		// path in the standard static folders.
		staticLocations.addAll(Arrays.asList(resourceProperties.getStaticLocations()));

		registry.addResourceHandler(mvcProperties.getStaticPathPattern()).addResourceLocations(staticLocations.toArray(new String[0]));
	}

	public ResourceProperties getResourceProperties() {
		return resourceProperties;
	}

	public void setResourceProperties(ResourceProperties resourceProperties) {
		this.resourceProperties = resourceProperties;
	}

	public WebMvcProperties getMvcProperties() {
		return mvcProperties;
	}

	public void setMvcProperties(WebMvcProperties mvcProperties) {
		this.mvcProperties = mvcProperties;
	}

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	// These setters are how the spring.messages.* keys reach messageSource; both get and is forms
	// exist for the boolean fields.
	public String getBasename() {
		return basename;
	}

	public void setBasename(String basename) {
		this.basename = basename;
	}

	public Charset getEncoding() {
		return encoding;
	}

	public void setEncoding(Charset encoding) {
		this.encoding = encoding;
	}

	public int getCacheSeconds() {
		return cacheSeconds;
	}

	public void setCacheSeconds(int cacheSeconds) {
		this.cacheSeconds = cacheSeconds;
	}

	public boolean getFallbackToSystemLocale() {
		return fallbackToSystemLocale;
	}

	public boolean isFallbackToSystemLocale() {
		return fallbackToSystemLocale;
	}

	public void setFallbackToSystemLocale(boolean fallbackToSystemLocale) {
		this.fallbackToSystemLocale = fallbackToSystemLocale;
	}

	public boolean getAlwaysUseMessageFormat() {
		return alwaysUseMessageFormat;
	}

	public boolean isAlwaysUseMessageFormat() {
		return alwaysUseMessageFormat;
	}

	public void setAlwaysUseMessageFormat(boolean alwaysUseMessageFormat) {
		this.alwaysUseMessageFormat = alwaysUseMessageFormat;
	}
}
