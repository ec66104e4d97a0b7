/*
 * Converts a JSON value back into the String stored on an entity: a plain string passes through,
 * an object yields its foreignKey field, and an array of objects yields those fields joined by
 * commas. Jackson builds it with the no-arg constructor, then calls createContextual for each
 * annotated property to get a copy bound to that property's foreignKey.
 */
package com.ralreza.bill.spring.boot.refer.serialize.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.ReferDeserializeTransfer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description Reads the foreign key value(s) from referenced JSON objects; arrays become a comma-joined string.
 */
public class ReferDeserializer extends StdDeserializer<Object> implements ContextualDeserializer {

	/**
	 * Null on the no-arg instance; only contextual copies have it set.
	 */
	private String foreignKey;

	private ReferDeserializer(String foreignKey) {
		super(Object.class);
		this.foreignKey = foreignKey;
	}

	protected ReferDeserializer() {
		super(Object.class);
	}

	@Override
	public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
		// Reads the whole value as a tree so its shape can be tested below.
		JsonNode node = p.getCodec().readTree(p);

		if (node instanceof TextNode) {
			return node.asText();
		}

		// E.g. [{"id":"a"},{"id":"b"}] with foreignKey id gives "a,b"; an empty array gives "".
		if (node instanceof ArrayNode) {
			List<String> ids = new ArrayList<>();

			for (JsonNode item : node) {
				// Each element must be an object holding foreignKey, otherwise get returns null
				// and asText throws NullPointerException.
				ids.add(item.get(foreignKey).asText());
			}

			return ids.stream().collect(Collectors.joining(","));
		}

		// Any other node is read as an object, e.g. {"id":"7","name":"x"} gives "7".
		return node.get(foreignKey).asText();
	}

	@Override
	public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
		// The cast relies on the annotation's METHOD target; the annotation is read from that
		// method itself.
		AnnotatedMethod method = (AnnotatedMethod) property.getMember();

		ReferDeserializeTransfer referDeserializeTransfer = method.getAnnotated().
				getDeclaredAnnotation(ReferDeserializeTransfer.class);

		// Each property gets its own deserializer carrying its own foreignKey.
		return new ReferDeserializer(referDeserializeTransfer.foreignKey());
	}
}
