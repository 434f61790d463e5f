/*
 * Models one analytics event and converts it to and from a protocol stream through one of two
 * schemes, picked by the scheme class the protocol reports. The standard scheme writes each field
 * with its id and wire type, and reads fields back in any order, skipping unknown ones. The tuple
 * scheme writes a fixed sequence plus a two-bit set for the optional duration and acc. Name and
 * properties count as present when non-null, while duration, acc and ts rely on flags kept in the
 * shared mFieldsMark, which setters must keep in step with the values. Java serialization goes
 * through the same scheme path, and mKv is rebuilt from the properties whenever the standard
 * scheme reads them.
 */
package com.m4399.stat.model;

import com.m4399.stat.helpers.EncodingUtils;
import com.m4399.stat.serializer.FieldMetaData;
import com.m4399.stat.serializer.FieldValueMetaData;
import com.m4399.stat.serializer.IScheme;
import com.m4399.stat.serializer.MapMetaData;
import com.m4399.stat.serializer.SchemeFactory;
import com.m4399.stat.serializer.StandardScheme;
import com.m4399.stat.serializer.StructMetaData;
import com.m4399.stat.serializer.TCompactProtocol;
import com.m4399.stat.serializer.TField;
import com.m4399.stat.serializer.TFieldIdEnum;
import com.m4399.stat.serializer.TIOStreamTransport;
import com.m4399.stat.serializer.TMap;
import com.m4399.stat.serializer.TProtocol;
import com.m4399.stat.serializer.TProtocolException;
import com.m4399.stat.serializer.TProtocolUtil;
import com.m4399.stat.serializer.TStruct;
import com.m4399.stat.serializer.TTupleProtocol;
import com.m4399.stat.serializer.TupleScheme;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
字段               		   类型		ID        说明
--------------------------------------------
name              	      String 		1		事件的名称；
properties        	      Map 			2		事件附加的键值对；
duration      		 	  Long 			3		事件持续时长（可选）；
acc                       int 			4		（可选）；
ts				     	  Long 			5		事件发生时间（时间戳）。

 */
public class Event implements Serializable, Cloneable, TBase<Event, Event.MembersEnum>
{
	/**
	 * The three indices name the presence flags kept in mFieldsMark. DURATION_BIT and ACC_BIT also
	 * index the two-bit set the tuple scheme writes; ts needs no bit there because that scheme
	 * always writes it.
	 */
	private final static int 	DURATION_BIT 	= 0;
	private final static int 	ACC_BIT 		= 1;
	private final static int 	TIMESTAMP_BIT 	= 2;
	
	private short 				mFieldsMark 	= 0;
	
	private MembersEnum[] 		mMembersEnum 	= new MembersEnum[] {MembersEnum.duration, MembersEnum.acc};
	
	/**
	 * These ids match the class table, the TField constants and MembersEnum, and the standard
	 * deserializer switches on them, so changing one id means changing all four places.
	 */
	private static final short FIELD_ID_NAME 			= 1;
	private static final short FIELD_ID_PROPERTIES 		= 2;
	private static final short FIELD_ID_DURATION 		= 3;
	private static final short FIELD_ID_ACC				= 4;
	private static final short FIELD_ID_TIMESTAMP		= 5;
	
	private static final TStruct 		  STRUCT_EVENT 		= new TStruct("Event");
	/**
	 * Each TField pairs a name and id with the wire type code that the standard deserializer
	 * checks before reading that field. A field that arrives under its id with another type is
	 * skipped rather than read.
	 */
	private static final TField 		  FIELD_NAME 		= new TField("name", (byte)11, (short)1);
	private static final TField 		  FIELD_PROPERITES 	= new TField("properties", (byte)13, (short)2);
	private static final TField 		  FIELD_DURATION 	= new TField("duration", (byte)10, (short)3);
	private static final TField 		  FIELD_ACC 		= new TField("acc", (byte)8, (short)4);
	private static final TField 		  FIELD_TS 			= new TField("ts", (byte)10, (short)5);

	public 		  String mName;
	public 		  Map<String, PropertyValue> 	mPropertys;
	/**
	 * Derived view of mPropertys built only by the standard deserializer and never written by
	 * either serializer. setProperties, putIntoStringPropertyValueMap and initNull leave it
	 * unchanged, so it can fall out of step with the properties.
	 */
	public 		  Map<String, Object> 			mKv;
	public 		  long 							mDuration;
	public 		  int 							acc;
	public 		  long 							mTimeStamp;
	
	/**
	 * The protocol's SchemeClass() selects the factory. A class other than the two registered here
	 * makes get return null, and the buildIScheme call that follows then throws
	 * NullPointerException.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> 	mSchemeMap = new HashMap<>();
	
	static
	{
		mSchemeMap.put(StandardScheme.class, new StandardSchemeFacroty());
		mSchemeMap.put(TupleScheme.class, new TupleSchemeFactory());
	}
	
	public static final Map<MembersEnum, FieldMetaData> mFieldMetaData;
	
	static
	{
		// Name, properties and ts share requirement code 1, while duration and acc, the fields
		// with optional presence flags, share code 2. The value type codes repeat those of the
		// TField constants, and the properties entry describes string keys mapped to PropertyValue
		// structs.
		Map<MembersEnum, FieldMetaData> $mFieldMetaData = new EnumMap<>(MembersEnum.class);
		$mFieldMetaData.put(MembersEnum.name, new FieldMetaData("name", (byte)1, 
				new FieldValueMetaData((byte)11)));
		$mFieldMetaData.put(MembersEnum.properties, new FieldMetaData("properties", (byte)1,
				new MapMetaData((byte)13, new FieldValueMetaData((byte)11), 
						new StructMetaData((byte)12, PropertyValue.class))));
		$mFieldMetaData.put(MembersEnum.duration, new FieldMetaData("duration", (byte)2, 
				new FieldValueMetaData((byte)10)));
		$mFieldMetaData.put(MembersEnum.acc, new FieldMetaData("acc", (byte)2, 
				new FieldValueMetaData((byte)8)));
		$mFieldMetaData.put(MembersEnum.ts, new FieldMetaData("ts", (byte)1, 
				new FieldValueMetaData((byte)10)));
		// The map is made unmodifiable before it is published in the public field and registered
		// under Event.class.
		mFieldMetaData = Collections.unmodifiableMap($mFieldMetaData);
		
		FieldMetaData.put(Event.class, mFieldMetaData);
	}
	
	public Event()
	{
		
	}
	
	/**
	 * Keeps the given map by reference rather than copying it. The ts flag is set here because the
	 * standard deserializer rejects data without ts; duration and acc stay unflagged until their
	 * setters run.
	 */
	public Event(String eventName, Map<String, PropertyValue> eventAttributes, long ts)
	{
		this();
		
		this.mName = eventName;
		this.mPropertys = eventAttributes;
		this.mTimeStamp = ts;

		// mKv starts empty here and is not derived from eventAttributes.
		this.mKv = new HashMap<String, Object>();
		
		retainTimeStamp(true);
	}
	
	public Event(Event that)
	{
		// The flags are copied first, so the primitive values copied at the end keep their
		// presence state. The primitives themselves are copied whether or not they are flagged.
		this.mFieldsMark = that.mFieldsMark;
		
		if(that.isNameExist())
			this.mName = that.mName;
		
		if(that.isStringPropertyValueMapExist())
		{
			Map<String, PropertyValue> _properties = that.mPropertys;
			Map<String, PropertyValue> __properties = new HashMap<>();
			
			for(Map.Entry<String, PropertyValue> entry:_properties.entrySet())
			{
				String key = entry.getKey();
				PropertyValue value = entry.getValue();
				
				// Each value goes through PropertyValue's copy constructor, whereas the mKv copy
				// below keeps the same value objects in a new map.
				__properties.put(key, new PropertyValue(value));
			}
			
			this.mPropertys = __properties;
		}

		if(that.mKv != null){
			Map<String, Object> kvThat = that.mKv;
			Map<String, Object> kvThis = new HashMap<String, Object>();

			Iterator<Map.Entry<String, Object>> iterable = kvThat.entrySet().iterator();
			while(iterable.hasNext()) {
				Map.Entry<String, Object> entry = iterable.next();
				kvThis.put(entry.getKey(), entry.getValue());
			}

			mKv = kvThis;
		}
		
		this.mDuration = that.mDuration;
		this.acc = that.acc;
		this.mTimeStamp = that.mTimeStamp;
	}

	@Override
	public Event getCopy()
	{
		return new Event(this);
	}

	@Override
	public void initNull()
	{
		// Clears the values and the flags of duration, acc and ts, but leaves mKv as it was.
		// Afterwards any serialize through the standard scheme fails in checkNecessaryField,
		// because name and properties are null.
		this.mName = null;
		this.mPropertys = null;
		
		retainDuration(false);
		this.mDuration = 0;
		
		retainAcc(false);
		this.acc = 0;
		
		retainTimeStamp(false);
		this.mTimeStamp = 0;
	}

	public String getName()
	{
		return this.mName;
	}

	public Event setName(String eventName)
	{
		this.mName = eventName;
		return this;
	}

	public void setNameNull()
	{
		this.mName = null;
	}

	public boolean isNameExist()
	{
		return this.mName != null;
	}

	/**
	 * Only false has an effect. True leaves mName unchanged, so presence still rests on mName
	 * being non-null; retainProperties behaves the same way for mPropertys.
	 */
	public void retainEventName(boolean retain)
	{
		if(retain == false)
			this.mName = null;
	}

	public int getStringPropertyValueMapSize() 
	{
		// A null map counts as size 0.
		return (this.mPropertys == null) ? 0 : this.mPropertys.size();
	}

	/**
	 * Creates the map on the first put. mKv is not updated.
	 */
	public void putIntoStringPropertyValueMap(String key, PropertyValue value) 
	{
		if (this.mPropertys == null)
			this.mPropertys = new HashMap<>();
		
		this.mPropertys.put(key, value);
	}

	public Map<String, PropertyValue> getProperties()
	{
		return this.mPropertys;
	}

	public Map<String, Object> getKV(){
		return mKv;
	}

	public void setKV(Map<String, Object> kv){
		mKv = kv;
	}

	public Event setProperties(Map<String, PropertyValue> properties)
	{
		this.mPropertys = properties;
		return this;
	}

	public void setStringPropertyValueMapNull() 
	{
		this.mPropertys = null;
	}

	public boolean isStringPropertyValueMapExist() 
	{
		return this.mPropertys != null;
	}

	public void retainProperties(boolean retain) 
	{
		if(retain == false)
			this.mPropertys = null;
	}

	public long getDuration()
	{
		return this.mDuration;
	}

	/**
	 * The flag is set together with the value, so both serializers and toString include duration.
	 * Assigning the public mDuration directly leaves the flag unset, and the value then stays out
	 * of the output; acc and ts behave the same way.
	 */
	public Event setDuration(long duration)
	{
		this.mDuration = duration;
		retainDuration(true);
		return this;
	}
	
	private boolean isHaveDuration()
	{
		return EncodingUtils.a(mFieldsMark, DURATION_BIT);
	}

	private void retainDuration(boolean retain) 
	{
		this.mFieldsMark = EncodingUtils.a(this.mFieldsMark, DURATION_BIT, retain);
	}

	private int getAcc()
	{
		return this.acc;
	}

	public Event setAcc(int acc) 
	{
		this.acc = acc;
		retainAcc(true);
		return this;
	}
	
	private boolean isHaveAcc()
	{
		return EncodingUtils.a(mFieldsMark, ACC_BIT);
	}
	
	public void retainAcc(boolean retain)
	{
		this.mFieldsMark = EncodingUtils.a(this.mFieldsMark, ACC_BIT, retain);
	}

	public long getTimeStamp()
	{
		return this.mTimeStamp;
	}

	public Event setTimeStamp(long ts) 
	{
		this.mTimeStamp = ts;
		retainTimeStamp(true);
		return this;
	}

	public boolean isHaveTimeStamp()
	{
		return EncodingUtils.a(mFieldsMark, TIMESTAMP_BIT);
	}

	/**
	 * Clearing the ts flag does not stop the standard serializer from writing ts, which it always
	 * does. It only affects a later isHaveTimeStamp check.
	 */
	public void retainTimeStamp(boolean retain)
	{
		this.mFieldsMark = EncodingUtils.a(this.mFieldsMark, TIMESTAMP_BIT, retain);
	}

	@Override
	public MembersEnum getEnumOf(int n)
	{
		// Returns null for any id outside 1 to 5.
		return MembersEnum.codeOf(n);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void deserializer(TProtocol iProtocol) throws TException
	{
		// A new scheme instance is built on every call from the factory that matches the protocol.
		SchemeFactory schemeFactory = mSchemeMap.get(iProtocol.SchemeClass());
		IScheme<Event> scheme = schemeFactory.buildIScheme();
		
		scheme.deserializer(iProtocol, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void serializer(TProtocol oProtocol) throws TException 
	{
		SchemeFactory schemeFactory = mSchemeMap.get(oProtocol.SchemeClass());
		IScheme<Event> scheme = schemeFactory.buildIScheme();
		
		scheme.serializer(oProtocol, this);
	}

	@Override
	public String toString()
	{
		// Duration and acc appear only when flagged, but ts always does. For example, an event
		// made by the three-argument constructor with no setter calls prints "Event(name:…,
		// properties:{…}, ts:…)", with the map shown through its own toString.
		StringBuilder stringBuilder = new StringBuilder("Event(");
		
		stringBuilder.append("name:");
		if(this.mName == null)
			stringBuilder.append("null");
		else
			stringBuilder.append(this.mName);
		
		stringBuilder.append(", ");
		stringBuilder.append("properties:");
		if(this.mPropertys == null)
			stringBuilder.append("null");
		else
			stringBuilder.append(this.mPropertys);
		
		if(isHaveDuration())
		{
			stringBuilder.append(", ");
			stringBuilder.append("duration:");
			stringBuilder.append(this.mDuration);
		}
		
		if(isHaveAcc())
		{
			stringBuilder.append(", ");
			stringBuilder.append("acc:");
			stringBuilder.append(this.acc);
		}
		
		stringBuilder.append(", ");
		stringBuilder.append("ts:");
		stringBuilder.append(this.mTimeStamp);
		
		stringBuilder.append(")");
		
		return stringBuilder.toString();
	}

	/**
	 * Checks only name and properties. The ts flag is checked separately by the standard
	 * deserializer, and neither tuple method calls this check.
	 */
	public void checkNecessaryField() throws TException 
	{
		if (this.mName == null)
			throw new TProtocolException("Required field 'name' was not present! Struct: " + toString());
		if (this.mPropertys == null)
			throw new TProtocolException("Required field 'properties' was not present! Struct: " + toString());
	}
	
	/**
	 * Java serialization hook: instead of the default field writing, the event is encoded through
	 * a compact protocol over the object stream, using whichever scheme that protocol selects from
	 * mSchemeMap.
	 */
	private void writeObject(ObjectOutputStream objectOutputStream) throws IOException
	{
		serializer(objectOutputStream);
	}

	private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
	{
		deserializer(objectInputStream);
	}

	private void serializer(ObjectOutputStream objectOutputStream) throws IOException
	{
		try
		{
			serializer(new TCompactProtocol(new TIOStreamTransport(objectOutputStream)));
		}
		catch (TException e)
		{
            // The TException becomes an IOException that keeps only its message; the original
            // exception is not attached as cause.
            throw new IOException(e.getMessage());
		}
    }

    private void deserializer(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException
    {
        try
        {
            // Zeroing the flags first means only the flags set while reading the stream survive.
            this.mFieldsMark = 0;
            deserializer(new TCompactProtocol(new TIOStreamTransport(objectInputStream)));
        } 
        catch (TException e)
        {
            throw new IOException(e.getMessage());
        }
    }
	
	public enum MembersEnum implements TFieldIdEnum
	{
		name((short)1, "name"), 
		properties((short)2, "properties"),
		duration((short)3, "duration"),
		acc((short)4, "acc"),
		ts((short)5, "ts");

		/**
		 * Filled once in the static block below, keyed by each constant's getFieldName().
		 */
		private static final Map<String, MembersEnum> mNameEnumMap = new HashMap<>();

		static
		{
			for(MembersEnum mEnum:EnumSet.allOf(MembersEnum.class))
			{
				mNameEnumMap.put(mEnum.getFieldName(), mEnum);
			}
		}
		
		/**
		 * Returns null for an unknown id, so callers must check; safeCodeOf throws instead.
		 */
		public static MembersEnum codeOf(int fieldId)
		{
			switch (fieldId) 
			{
			case 1:
				return name;
			case 2:
				return properties;
			case 3:
				return duration;
			case 4:
				return acc;
			case 5:
				return ts;
			default:
				return null;
			}
		}

		public static MembersEnum safeCodeOf(int fieldId)
		{
			// For example, id 6 gives codeOf null, and this method then throws
			// IllegalArgumentException with "Field 6 doesn't exist!".
			MembersEnum mEnum = codeOf(fieldId);
			
			if(mEnum == null)
				throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
			
			return mEnum;
		}

		/**
		 * Looks up the exact field name, so "ts" gives ts and any unknown name gives null.
		 */
		public static MembersEnum nameOf(String fieldName)
		{
			return mNameEnumMap.get(fieldName);
		}
		
        private final short mFieldId;
        
        private final String mName;

		private MembersEnum(short fieldId, String fieldName)
		{
			this.mFieldId = fieldId;
			this.mName = fieldName;
		}

		@Override
		public short getThriftId()
		{
			return this.mFieldId;
		}

		@Override
		public String getFieldName()
		{
			return this.mName;
		}
	}
	
	/**
	 * StandardScheme工厂
	 *
	 */
	private static class StandardSchemeFacroty implements SchemeFactory
	{
		@Override
		public EventStandardScheme buildIScheme()
		{
			return new EventStandardScheme();
		}
	}
	

	/**
	 * StandardScheme的实现者
	 *
	 */
	private static class EventStandardScheme extends StandardScheme<Event>
	{
		/**
		 * Walks the entries in the map's iteration order and keeps at most 10 whose values are
		 * strings or longs, with longs turned into decimal text. Other value types are skipped
		 * without counting toward the 10. For example, from 15 entries that include 3 JSON values,
		 * the first 10 string or long entries met are kept. A null map gives null.
		 */
		private HashMap<String, String> String_Property_Map_TransformTo_String_String_Map(Map<String, PropertyValue> stringproperty){
			if(stringproperty != null){
				Iterator<Map.Entry<String, PropertyValue>> iterator = stringproperty.entrySet().iterator();
				HashMap<String, String > stringHashMap = new HashMap<>();
				int i = 0;
				while(i < 10 && iterator.hasNext()){
					Map.Entry<String, PropertyValue> entry = iterator.next();
					PropertyValue tempProperty = entry.getValue();
					if(tempProperty.valueType == PropertyValue.valueEnum.string_value){
						stringHashMap.put(entry.getKey(), (String)tempProperty.mObject);
					}else if(tempProperty.valueType == PropertyValue.valueEnum.long_value) {
						stringHashMap.put(entry.getKey(), tempProperty.mObject + "");
					}else {
						continue;
					}
					i += 1;
				}
				return stringHashMap;
			}

			return null;
		}

		/**
		 * Returns null when the text does not parse as a JSON object.
		 */
		private JSONObject getIfJSONObject(String json){
			JSONObject jsonObject = null;
			try {
				 jsonObject = new JSONObject(json);
			}catch (JSONException e){
				// not JSON: fall back to null
			}
			return jsonObject;
		}

		/**
		 * A json_value whose text parses as an object is stored as that JSONObject, and otherwise
		 * the raw mObject is kept. For example, "[1,2]" stays a string because it is not an
		 * object. Entries of other types keep their mObject, and a null map gives null.
		 */
		private HashMap<String, Object> String_Property_Map_TransformTo_String_Object_Map(Map<String, PropertyValue> stringproperty){
			if(stringproperty != null){
				Iterator<Map.Entry<String, PropertyValue>> iterator = stringproperty.entrySet().iterator();
				HashMap<String, Object> stringHashMap = new HashMap<>();
				while(iterator.hasNext()) {
					Map.Entry<String, PropertyValue> entry = iterator.next();
					PropertyValue tempProperty = entry.getValue();
					JSONObject jsonObject = null;
					if(tempProperty.getValueType() == PropertyValue.valueEnum.json_value){
						jsonObject = getIfJSONObject((String) tempProperty.mObject);
					}
					stringHashMap.put(entry.getKey(), (jsonObject == null)?tempProperty.mObject:jsonObject);
				}
				return stringHashMap;
			}
			return null;
		}

		@Override
		public void deserializer(TProtocol iProtocol, Event struct) throws TException
		{
			// Reads fields in any order until one arrives with type 0. A known id is read only
			// when its wire type matches and is skipped otherwise, so fields written under ids
			// this class does not know pass through.
			iProtocol.currentStepPushIntoStack();
			
			while(true)
			{
				TField tField = iProtocol.TFieldDeserializer();
				
				// Type 0 is the end marker that the serializer writes through
				// write_0_AsEndFlagOfObject.
				if(tField.type == 0)
				{
					break;
				}
				
				switch (tField.field_id)
				{
				case FIELD_ID_NAME:
					if(tField.type == 11)
					{
						struct.mName = iProtocol.getStringValue();
						struct.retainEventName(true);
					}
					else
					{
						TProtocolUtil.skip(iProtocol, tField.type);
					}
					break;
				case FIELD_ID_PROPERTIES:
					if(tField.type == 13)
					{
						TMap tMap = iProtocol.getTMap();
						// The capacity is set to twice the announced entry count.
						struct.mPropertys = new HashMap<>(2 * tMap.mapSize);
						
						for(int i = 0; i < tMap.mapSize; i++)
						{
							String key = iProtocol.getStringValue();
							PropertyValue value = new PropertyValue();
							value.deserializer(iProtocol);
							struct.mPropertys.put(key, value);
						}

						iProtocol.readMapEnd();
						struct.retainProperties(true);
						// mKv is rebuilt only after every entry has been read, replacing any
						// earlier map. If no properties field arrives, mKv keeps its previous
						// contents.
						struct.mKv = String_Property_Map_TransformTo_String_Object_Map(struct.mPropertys);
					}
					else
					{
						TProtocolUtil.skip(iProtocol, tField.type);
					}
					break;
				case FIELD_ID_DURATION:
					if(tField.type == 10)
					{
						struct.mDuration = iProtocol.getNextLongValue();
						struct.retainDuration(true);
					}
					else
					{
						TProtocolUtil.skip(iProtocol, tField.type);
					}
					break;
				case FIELD_ID_ACC:
					if(tField.type == 8)
					{
						struct.acc = iProtocol.getNextIntValue();
						struct.retainAcc(true);
					}
					else
					{
						TProtocolUtil.skip(iProtocol, tField.type);
					}
					break;
				case Event.FIELD_ID_TIMESTAMP:
					if(tField.type == 10)
					{
						struct.mTimeStamp = iProtocol.getNextLongValue();
						struct.retainTimeStamp(true);
					}
					else
					{
						TProtocolUtil.skip(iProtocol, tField.type);
					}
					break;
				default:
					TProtocolUtil.skip(iProtocol, tField.type);
					break;
				}
				
				// Called after every field, including skipped and unknown ones.
				iProtocol.readFieldEnd();
			}
			
			iProtocol.currentStepPopOutStack();
			
			// Flags set on struct before this call remain set, so a reused Event can pass this
			// check on an older ts flag. The readObject path zeroes the flags first.
			if(!struct.isHaveTimeStamp())
				throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: " + struct.toString());
			
			struct.checkNecessaryField();
		}

		@Override
		public void serializer(TProtocol oProtocol, Event struct) throws TException
		{
			// Runs first, so a missing name or missing properties fails before anything is
			// written.
			struct.checkNecessaryField();
			
			oProtocol.pushInStack(Event.STRUCT_EVENT);
			
			if(struct.mName != null)
			{
				oProtocol.writeTFieldEntrance(Event.FIELD_NAME);
				oProtocol.writeStringValue(struct.mName);
				oProtocol.writeFieldEnd();
			}
			
			if(struct.mPropertys != null)
			{
				oProtocol.writeTFieldEntrance(Event.FIELD_PROPERITES);
				// The map header declares string keys and struct values, the same codes the
				// metadata records for properties.
				oProtocol.writeMapInfo(new TMap((byte)11, (byte)12, struct.mPropertys.size()));

				for (Map.Entry<String, PropertyValue> entry : struct.mPropertys.entrySet())
				{
					oProtocol.writeStringValue(entry.getKey());
					entry.getValue().serializer(oProtocol);
				}

				oProtocol.writeMapEnd();
				oProtocol.writeFieldEnd();
			}
			
			if(struct.isHaveDuration())
			{
				oProtocol.writeTFieldEntrance(Event.FIELD_DURATION);
				oProtocol.writeLongValue(struct.mDuration);
				oProtocol.writeFieldEnd();
			}
			
			if(struct.isHaveAcc())
			{
				oProtocol.writeTFieldEntrance(Event.FIELD_ACC);
				oProtocol.writeIntValue(struct.acc);
				oProtocol.writeFieldEnd();
			}

			// Written whether or not the ts flag is set, so an Event whose flag was cleared still
			// sends its mTimeStamp.
			oProtocol.writeTFieldEntrance(Event.FIELD_TS);
			oProtocol.writeLongValue(struct.mTimeStamp);
			oProtocol.writeFieldEnd();

			// This end marker is what stops the standard deserializer's loop.
			oProtocol.write_0_AsEndFlagOfObject();
			oProtocol.popOutStack();
		}
	}
	
	/**
	 * TupleScheme工厂
	 *
	 */
	private static class TupleSchemeFactory implements SchemeFactory
	{
		@Override
		public EventTupleScheme buildIScheme()
		{
			return new EventTupleScheme();
		}
	}
	
	
	/**
	 * TupleScheme的实现者
	 *
	 */
	private static class EventTupleScheme extends TupleScheme<Event>
	{
		@Override
		public void serializer(TProtocol oProtocol, Event struct) throws TException
		{
			// The layout is fixed: name, entry count, entries, ts, a two-bit set, then duration
			// and acc only when flagged. The reader must follow the same order. For example, with
			// duration flagged and acc not, the set holds only bit 0 and a single long follows.
			TTupleProtocol tTupleProtocol = (TTupleProtocol)oProtocol;
			
			tTupleProtocol.writeStringValue(struct.mName);
			tTupleProtocol.writeIntValue(struct.mPropertys.size());
			
			for(Map.Entry<String, PropertyValue> entry:struct.mPropertys.entrySet())
			{
				tTupleProtocol.writeStringValue(entry.getKey());
				entry.getValue().serializer(tTupleProtocol);
			}
			
			tTupleProtocol.writeLongValue(struct.mTimeStamp);
			
			BitSet bitSet = new BitSet();
			if(struct.isHaveDuration())
			{
				bitSet.set(DURATION_BIT);
			}
			if(struct.isHaveAcc())
			{
				bitSet.set(ACC_BIT);
			}
			tTupleProtocol.writeBitSet(bitSet, 2);
			
			if(struct.isHaveDuration())
			{
				tTupleProtocol.writeLongValue(struct.mDuration);
			}
			if(struct.isHaveAcc())
			{
				tTupleProtocol.writeIntValue(struct.acc);
			}
		}

		@Override
		public void deserializer(TProtocol iProtoco, Event struct) throws TException
		{
			// Mirrors the writer's order exactly. The TMap here only carries the entry count, and
			// ts is flagged unconditionally because this layout always includes it.
			TTupleProtocol tTupleProtocol = (TTupleProtocol)iProtoco;
			
			struct.mName = tTupleProtocol.getStringValue();
			struct.retainEventName(true);
			
			TMap tMap = new TMap((byte)11, (byte)12, tTupleProtocol.getNextIntValue());
			
			struct.mPropertys = new HashMap<>(2 * tMap.mapSize);
			
			for(int i = 0; i < tMap.mapSize; i++)
			{
				String key = tTupleProtocol.getStringValue();
				PropertyValue value = new PropertyValue();
				value.deserializer(tTupleProtocol);
				struct.mPropertys.put(key, value);
			}
			
			struct.retainProperties(true);
			
			struct.mTimeStamp = tTupleProtocol.getNextLongValue();
			struct.retainTimeStamp(true);
			
			// The two bits decide whether the optional values follow, read duration first and then
			// acc, matching the writer.
			BitSet bitSet = tTupleProtocol.readBitSet(2);
			if(bitSet.get(DURATION_BIT))
			{
				struct.mDuration = tTupleProtocol.getNextLongValue();
				struct.retainDuration(true);
			}
			
			if(bitSet.get(ACC_BIT))
			{
				struct.acc = tTupleProtocol.getNextIntValue();
				struct.retainAcc(true);
			}
		}
	}
}
