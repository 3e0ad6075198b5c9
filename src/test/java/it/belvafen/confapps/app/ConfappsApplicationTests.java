/*
 * Boots a full web application on a random port with confapps set to src/test/confapps. It checks
 * that the folder wins over packaged content for properties, messages, resource lookups and static
 * files, and that the classpath answers when the folder lacks an entry.
 */
package it.belvafen.confapps.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.context.support.ServletContextResource;

/**
 * Starts an application that reaches the library only through META-INF/spring.factories (this
 * package is outside it.belvafen.confapps, so no component scan finds it).
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = "confapps=src/test/confapps")
public class ConfappsApplicationTests {

	/**
	 * Declares no beans, so everything under test comes from auto-configuration.
	 */
	@Configuration
	@EnableAutoConfiguration
	static class App {
	}

	@Autowired
	private ApplicationContext context;
	@Autowired
	private ResourceLoader resourceLoader;
	@Autowired
	private TestRestTemplate rest;

	@Test
	public void folderPropertiesOverPackagedOnes() {
		assertEquals("folder", context.getEnvironment().getProperty("confapps.test"));
	}

	@Test
	public void messagesFromFolderThenClasspath() {
		assertEquals("folder", context.getMessage("both", null, Locale.ROOT));
		// classpathOnly is absent from the folder, so the classpath messages bundle supplies it.
		assertEquals("classpath", context.getMessage("classpathOnly", null, Locale.ROOT));
	}

	@Test
	public void resourceLoaderLooksInFolderFirst() {
		// Both the injected ResourceLoader and the context itself must resolve through the folder.
		for (ResourceLoader loader : new ResourceLoader[] { resourceLoader, context }) {
			assertEquals(new FileSystemResource(new File("src/test/confapps/page.txt").getAbsoluteFile()), loader.getResource("page.txt"));
			// A name missing from the folder falls through to the servlet context lookup, so the
			// result is a ServletContextResource rather than a file.
			assertTrue(loader.getResource("missing.txt") instanceof ServletContextResource);
		}
	}

	@Test
	public void staticFilesFromFolderThenClasspath() {
		// Fetched over HTTP from the running server, and the expected text includes each file's
		// trailing newline.
		assertEquals("folder page\n", rest.getForObject("/page.txt", String.class));
		assertEquals("classpath only\n", rest.getForObject("/only.txt", String.class));
	}
}
