/*
 * Expands a comma-separated String property into the referenced records. It splits the value,
 * fetches the matches in one call to ReferServiceImpl.getInstance().findReferData, indexes them by
 * foreignKey, and writes one object per value. createContextual copies the property's
 * ReferSerializeTransfer attributes into a fresh instance, which serialize needs because the
 * no-arg instance has no bill types.
 */
package com.ralreza.bill.spring.boot.refer.serialize.serializer;

import com.alibaba.fastjson.JSONPath;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.ReferSerializeTransfer;
import com.ralreza.bill.spring.boot.refer.serialize.service.impl.ReferServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @Description Writes comma-separated foreign key values as the referenced data objects.
 */
public class ReferSerializer extends StdSerializer<String> implements ContextualSerializer {

	/**
	 * These settings are copied from ReferSerializeTransfer and stay unset on the no-arg instance.
	 */
	private String[] billTypes;
	private String foreignKey;
	private String[] extraFields;
	private boolean doc;
	private boolean requestPre;

	private ReferSerializer(String[] billTypes, String foreignKey, String[] extraFields, boolean doc, boolean requestPre) {
		super(String.class);
		this.billTypes = billTypes;
		this.foreignKey = foreignKey;
		this.extraFields = extraFields;
		this.doc = doc;
		this.requestPre =requestPre;
	}

	protected ReferSerializer() {
		super(String.class);
	}

	@Override
	public void serialize(String value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// E.g. "a,b" gives [a, b]; a value without commas gives a single element.
		String[] foreignValues = value.split(",");

		// One query covers all values and passes doc and requestPre through.
		List<Map<String, Object>> referData = ReferServiceImpl.getInstance().findReferData(billTypes, foreignKey, foreignValues, doc, requestPre);
		// Each referenced record needs a String at foreignKey, a dotted key read from the nested
		// property; a duplicate key throws in toMap.
		Map<String, Map<String, Object>> referDataMap = referData.stream().collect(Collectors.toMap(item -> (String) JSONPath.eval(item, "$." + foreignKey), item -> item));

		// These fields are copied from each matched record, with extraFields appended; a name
		// repeated in extraFields makes the toMap below throw.
		List<String> backFields = new ArrayList<>(Arrays.asList("id", "code", "name"));
		backFields.addAll(Arrays.asList(extraFields));

		List<Map<String, Object>> results = Arrays.stream(foreignValues).map(foreignValue -> {
			// A value with no record is echoed, e.g. "x" becomes {id: x, code: x, name: x}.
			if (!referDataMap.containsKey(foreignValue)) {
				Map<String, Object> result = new HashMap<>(3);

				result.put("id", foreignValue);
				result.put("code", foreignValue);
				result.put("name", foreignValue);

				return result;
			}

			// A null or missing field becomes "", because toMap rejects null values.
			return backFields.stream().collect(Collectors.toMap(field -> field, field -> referDataMap.get(foreignValue).get(field) == null ? "" : referDataMap.get(foreignValue).get(field)));
		}).collect(Collectors.toList());

		// One value is written as a bare object and several as an array in input order, e.g. "a"
		// gives {...} and "a,b" gives [{...}, {...}].
		gen.writeObject(foreignValues.length == 1 ? results.get(0) : results);
	}

	@Override
	public JsonSerializer<?> createContextual(SerializerProvider prov, BeanProperty property) {
		AnnotatedMethod method = (AnnotatedMethod) property.getMember();

		ReferSerializeTransfer referSerializeTransfer = method.getAnnotated().
				getDeclaredAnnotation(ReferSerializeTransfer.class);

		// Each annotated property gets its own serializer instance holding its own settings.
		return new ReferSerializer(referSerializeTransfer.billTypes(), referSerializeTransfer.foreignKey(),
				referSerializeTransfer.extraFields(), referSerializeTransfer.doc(), referSerializeTransfer.requestPre());
	}
}
