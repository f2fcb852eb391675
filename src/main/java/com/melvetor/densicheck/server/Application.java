package com.melvetor.densicheck.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the bridge server.
 */
@SpringBootApplication
public class Application {

	/**
	 * @param args command-line arguments, such as {@code --mode=testing}.
	 */
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
