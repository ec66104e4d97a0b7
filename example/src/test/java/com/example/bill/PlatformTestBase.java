/*
 * Starts the example application on a random port, wired to a local platform HTTP server that
 * serves a temporary JSON file. The static block creates the file and the server once per JVM and
 * fills the file from platform-test.json. Spring then reads the server's port through platformUrl
 * while it builds the context. Tests change the served data with platform and restore it with
 * resetPlatform. Subclasses reach the application through get, send and create, which parse the
 * responses with fastjson.
 */
package com.example.bill;

import com.alibaba.fastjson.JSONObject;
import com.example.bill.repository.ExpenseRepository;
import com.example.bill.service.ExampleAttachService;
import com.ralreza.bill.stubs.PlatformStub;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

/**
 * The example application on a random port, with the platform stand-in on a free port reading its
 * data from a temporary copy of platform-test.json.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class PlatformTestBase {
    /**
     * Shared by every subclass for the whole run, so a change made by one test stays until
     * resetPlatform.
     */
    private static final Path DATA;
    private static final HttpServer PLATFORM;

    static {
        try {
            DATA = Files.createTempFile("platform", ".json");
            // Port 0 lets the operating system pick a free port; platformUrl reads the chosen port
            // back.
            PLATFORM = PlatformStub.start(0, DATA);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Fills the empty temporary file before any test request can reach the server.
        resetPlatform();
    }

    /**
     * Runs while Spring builds the context, after the static block, so PLATFORM already has its
     * port.
     */
    @DynamicPropertySource
    static void platformUrl(DynamicPropertyRegistry registry) {
        registry.add("common.baseurl", () -> "http://127.0.0.1:" + PLATFORM.getAddress().getPort());
    }

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected ExpenseRepository repository;

    /**
     * A spy keeps the real attach service while letting tests stub or verify its calls.
     */
    @SpyBean
    protected ExampleAttachService attachService;

    /**
     * Gives the stand-in the data of platform-test.json again.
     */
    protected static void resetPlatform() {
        try (InputStream in = PlatformTestBase.class.getResourceAsStream("/platform-test.json")) {
            // Overwrites the whole file, which discards every change made through platform.
            Files.write(DATA, StreamUtils.copyToByteArray(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Applies the change to the stand-in's data.
     */
    protected static void platform(Consumer<JSONObject> change) {
        try {
            // Read, change, write back: each call sees the changes of the calls before it.
            JSONObject data = JSONObject.parseObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
            change.accept(data);
            Files.write(DATA, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected JSONObject get(String url) {
        return JSONObject.parseObject(rest.getForObject(url, String.class));
    }

    protected JSONObject send(String method, String url, String json) {
        // The body is parsed to a JSONObject first, so single-quoted JSON text goes out as a real
        // JSON object; JSONObject is a Map, which the template writes as JSON.
        return JSONObject.parseObject(rest.exchange(url, HttpMethod.valueOf(method),
                new HttpEntity<>(JSONObject.parseObject(json)), String.class).getBody());
    }

    /**
     * Creates a bill through the controller and answers its VO.
     */
    protected JSONObject create(String json) {
        // Results come wrapped in an envelope, and backData holds the created bill's VO.
        return send("POST", "/expense", json).getJSONObject("backData");
    }
}
