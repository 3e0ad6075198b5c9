package it.belvafen.confapps.example;

import java.util.Locale;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ResourceLoader;

/**
 * A web application with confapps on its classpath: at start it shows a message and a resource
 * taken from the confapps folder (./confapps unless --confapps=... says otherwise).
 */
@SpringBootApplication
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Bean
	public CommandLineRunner show(ApplicationContext context, ResourceLoader resourceLoader) {
		return args -> {
			System.out.println("Message greeting: " + context.getMessage("greeting", null, Locale.getDefault()));
			System.out.println("Resource hello.txt: " + resourceLoader.getResource("hello.txt"));
		};
	}
}
