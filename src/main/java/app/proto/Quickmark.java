package app.proto;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class Quickmark {

    public interface BlobOrBuilder extends MessageLiteOrBuilder {}

    public static final class Blob extends GeneratedMessageLite<Blob, Blob.Builder> implements BlobOrBuilder {
        public static final int TL_DATA_FIELD_NUMBER = 1;
        public static final int TL_SIGNATURE_FIELD_NUMBER = 2;
        public static final int VERSION_FIELD_NUMBER = 3;

        private static final Blob DEFAULT_INSTANCE;
        private static volatile Parser<Blob> PARSER;

        private int bitField0_;
        private Timeline tlData_;
        private ByteString tlSignature_;
        private String version_;

        private Blob() {
            tlSignature_ = ByteString.EMPTY;
            version_ = "";
        }

        private void clearTlData() {
            tlData_ = null;
            bitField0_ &= -2;
        }

        private void clearTlSignature() {
            tlSignature_ = getDefaultInstance().getTlSignature();
        }

        private void clearVersion() {
            version_ = getDefaultInstance().getVersion();
        }

        public static Blob getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void mergeTlData(Timeline value) {
            value.getClass();
            Timeline current = tlData_;
            if (current != null && current != Timeline.getDefaultInstance()) {
                tlData_ =
                        (Timeline) ((Timeline.Builder) Timeline.newBuilder(tlData_)
                                .mergeFrom(value))
                                .buildPartial();
            } else {
                tlData_ = value;
            }

            bitField0_ |= 1;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Blob parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Blob parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<Blob> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setTlData(Timeline value) {
            if (value != null) {
                tlData_ = value;
                bitField0_ |= 1;
            } else {
                throw new NullPointerException();
            }
        }


        private void setTlSignature(ByteString value) {
            if (value != null) {
                tlSignature_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void setVersion(String value) {
            if (value != null) {
                version_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void setVersionBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                default:
                    throw new UnsupportedOperationException();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[] {"bitField0_", "tlData_", "tlSignature_", "version_"};
                    return newMessageInfo(
                            DEFAULT_INSTANCE,
                            "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u1009\u0000\u0002\n\u0003\u0208",
                            objects);
                case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (Blob.class) {
                            Parser current = PARSER;
                            parser = current;
                            if (current == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = (Parser<Blob>) parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case NEW_MUTABLE_INSTANCE:
                    return new Blob();
            }
        }

        public Timeline getTlData() {
            Timeline current = tlData_;
            Timeline result = current;
            if (current == null) {
                result = Timeline.getDefaultInstance();
            }
            return result;
        }

        public ByteString getTlSignature() {
            return tlSignature_;
        }

        public String getVersion() {
            return version_;
        }

        public ByteString getVersionBytes() {
            return ByteString.copyFromUtf8(version_);
        }

        public boolean hasTlData() {
            boolean result;
            if ((bitField0_ & 1) != 0) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        public static Builder newBuilder(Blob prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Blob parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Blob parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Blob parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Blob parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Blob parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Blob parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Blob parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Blob parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Blob parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Blob parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        static Blob defaultInstanceForBuilder() {
            return DEFAULT_INSTANCE;
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(
                    Blob.class, DEFAULT_INSTANCE = new Blob());
        }

        public static final class Builder
                extends GeneratedMessageLite.Builder<Blob, Blob.Builder>
                implements BlobOrBuilder {
            private Builder() {
                super(Blob.defaultInstanceForBuilder());
            }
        }
    }

    public interface TimelineOrBuilder extends MessageLiteOrBuilder {}

    public static final class Timeline extends GeneratedMessageLite<Timeline, Timeline.Builder>
            implements TimelineOrBuilder {
        public static final int ENTRY_LIST_FIELD_NUMBER = 1;
        public static final int EXPIRATION_DATE_FIELD_NUMBER = 3;
        public static final int ISSUED_AT_FIELD_NUMBER = 4;
        public static final int SERVER_VERSION_FIELD_NUMBER = 5;
        public static final int TIMELINE_HASH_FIELD_NUMBER = 6;
        public static final int TIMELINE_FETCH_INTERVAL_FIELD_NUMBER = 7;
        public static final int REUSE_PREVIOUS_TIMELINE_FIELD_NUMBER = 8;
        private static final Timeline DEFAULT_INSTANCE;
        private static volatile Parser<Timeline> PARSER;

        private Internal.ProtobufList<TimelineEntry> entryList_;
        private int expirationDate_;
        private int issuedAt_;
        private boolean reusePreviousTimeline_;
        private String serverVersion_;
        private String timelineHash_;
        private int timelineFetchInterval_;

        private Timeline() {
            entryList_ = emptyProtobufList();
            serverVersion_ = "";
            timelineHash_ = "";
        }

        private void addAllEntryList(Iterable<? extends TimelineEntry> values) {
            ensureEntryListIsMutable();
            AbstractMessageLite.addAll(values, entryList_);
        }

        private void addEntryList(TimelineEntry value) {
            if (value != null) {
                ensureEntryListIsMutable();
                entryList_.add(value);
            } else {
                throw new NullPointerException();
            }
        }

        private void addEntryList(int index, TimelineEntry value) {
            if (value != null) {
                ensureEntryListIsMutable();
                entryList_.add(index, value);
            } else {
                throw new NullPointerException();
            }
        }

        private void clearEntryList() {
            entryList_ = emptyProtobufList();
        }

        private void clearExpirationDate() {
            expirationDate_ = 0;
        }

        private void clearIssuedAt() {
            issuedAt_ = 0;
        }

        private void clearServerVersion() {
            serverVersion_ = getDefaultInstance().getServerVersion();
        }

        private void clearTimelineHash() {
            timelineHash_ = getDefaultInstance().getTimelineHash();
        }

        private void clearTimelineFetchInterval() {
            timelineFetchInterval_ = 0;
        }

        private void clearReusePreviousTimeline() {
            reusePreviousTimeline_ = false;
        }

        private void ensureEntryListIsMutable() {
            Internal.ProtobufList<TimelineEntry> list = entryList_;
            if (!list.isModifiable()) {
                entryList_ = GeneratedMessageLite.mutableCopy(list);
            }
        }

        public static Timeline getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Timeline.Builder newBuilder() {
            return (Timeline.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Timeline parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Timeline parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<Timeline> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static Timeline defaultInstanceForBuilder() {
            return DEFAULT_INSTANCE;
        }

        private void removeEntryList(int index) {
            ensureEntryListIsMutable();
            entryList_.remove(index);
        }

        private void setEntryList(int index, TimelineEntry value) {
            if (value != null) {
                ensureEntryListIsMutable();
                entryList_.set(index, value);
            } else {
                throw new NullPointerException();
            }
        }

        private void setExpirationDate(int value) {
            expirationDate_ = value;
        }

        private void setIssuedAt(int value) {
            issuedAt_ = value;
        }

        private void setServerVersion(String value) {
            if (value != null) {
                serverVersion_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void setServerVersionBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            serverVersion_ = value.toStringUtf8();
        }

        private void setTimelineHash(String value) {
            if (value != null) {
                timelineHash_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        private void setTimelineHashBytes(ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            timelineHash_ = value.toStringUtf8();
        }

        private void setTimelineFetchInterval(int value) {
            timelineFetchInterval_ = value;
        }

        private void setReusePreviousTimeline(boolean value) {
            reusePreviousTimeline_ = value;
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                default:
                    throw new UnsupportedOperationException();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[] {
                            "entryList_",
                            TimelineEntry.class,
                            "expirationDate_",
                            "issuedAt_",
                            "serverVersion_",
                            "timelineHash_",
                            "timelineFetchInterval_",
                            "reusePreviousTimeline_",
                    };
                    return newMessageInfo(
                            DEFAULT_INSTANCE,
                            "\u0000\u0007\u0000\u0000\u0001\b\u0007\u0000\u0001\u0000\u0001\u001b\u0003\u000b\u0004\u000b\u0005\u0208\u0006\u0208\u0007\u000b\b\u0007",
                            objects);
                case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (Timeline.class) {
                            Parser current = PARSER;
                            parser = current;
                            if (current == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = (Parser<Timeline>) parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case NEW_MUTABLE_INSTANCE:
                    return new Timeline();
            }
        }

        public TimelineEntry getEntryList(int index) {
            return entryList_.get(index);
        }

        public int getEntryListCount() {
            return entryList_.size();
        }

        public List<TimelineEntry> getEntryListList() {
            return entryList_;
        }

        public TimelineEntryOrBuilder getEntryListOrBuilder(int index) {
            return entryList_.get(index);
        }

        public List<? extends TimelineEntryOrBuilder> getEntryListOrBuilderList() {
            return entryList_;
        }

        public int getExpirationDate() {
            return expirationDate_;
        }

        public int getIssuedAt() {
            return issuedAt_;
        }

        public String getServerVersion() {
            return serverVersion_;
        }

        public ByteString getServerVersionBytes() {
            return ByteString.copyFromUtf8(serverVersion_);
        }

        public String getTimelineHash() {
            return timelineHash_;
        }

        public ByteString getTimelineHashBytes() {
            return ByteString.copyFromUtf8(timelineHash_);
        }

        public int getTimelineFetchInterval() {
            return timelineFetchInterval_;
        }

        public boolean getReusePreviousTimeline() {
            return reusePreviousTimeline_;
        }

        public static Timeline.Builder newBuilder(Timeline prototype) {
            return (Timeline.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static Timeline parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Timeline parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Timeline parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Timeline parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Timeline parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Timeline parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Timeline parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Timeline parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Timeline parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Timeline parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(
                    Timeline.class, DEFAULT_INSTANCE = new Timeline());
        }

        public static final class Builder
                extends GeneratedMessageLite.Builder<Timeline, Timeline.Builder>
                implements TimelineOrBuilder {
            private Builder() {
                super(Timeline.defaultInstanceForBuilder());
            }
        }
    }

    public interface TimelineEntryOrBuilder extends MessageLiteOrBuilder {}

    public static final class TimelineEntry extends GeneratedMessageLite<TimelineEntry, TimelineEntry.Builder>
            implements TimelineEntryOrBuilder {
        public static final int SURFACE_DATA_FIELD_NUMBER = 1;
        public static final int DISPLAY_DURATION_FIELD_NUMBER = 2;
        private static final TimelineEntry DEFAULT_INSTANCE;
        private static volatile Parser<TimelineEntry> PARSER;

        private int displayDuration_;
        private ByteString surfaceData_;

        private TimelineEntry() {
            surfaceData_ = ByteString.EMPTY;
        }

        private void clearDisplayDuration() {
            displayDuration_ = 0;
        }

        private void clearSurfaceData() {
            surfaceData_ = getDefaultInstance().getSurfaceData();
        }

        public static TimelineEntry getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static TimelineEntry.Builder newBuilder() {
            return (TimelineEntry.Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static TimelineEntry parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static TimelineEntry parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Parser<TimelineEntry> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        static TimelineEntry defaultInstanceForBuilder() {
            return DEFAULT_INSTANCE;
        }

        private void setDisplayDuration(int value) {
            displayDuration_ = value;
        }

        private void setSurfaceData(ByteString value) {
            if (value != null) {
                surfaceData_ = value;
            } else {
                throw new NullPointerException();
            }
        }

        @Override
        protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                default:
                    throw new UnsupportedOperationException();
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[] {"surfaceData_", "displayDuration_"};
                    return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\n\u0002\u000b", objects);
                case GET_PARSER:
                    Parser parser = PARSER;
                    if (parser == null) {
                        synchronized (TimelineEntry.class) {
                            Parser current = PARSER;
                            parser = current;
                            if (current == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = (Parser<TimelineEntry>) parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                case NEW_BUILDER:
                    return new Builder();
                case NEW_MUTABLE_INSTANCE:
                    return new TimelineEntry();
            }
        }

        public int getDisplayDuration() {
            return displayDuration_;
        }

        public ByteString getSurfaceData() {
            return surfaceData_;
        }

        public static TimelineEntry.Builder newBuilder(TimelineEntry prototype) {
            return (TimelineEntry.Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static TimelineEntry parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TimelineEntry parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TimelineEntry parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TimelineEntry parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TimelineEntry parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static TimelineEntry parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static TimelineEntry parseFrom(InputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TimelineEntry parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static TimelineEntry parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static TimelineEntry parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(
                    TimelineEntry.class, DEFAULT_INSTANCE = new TimelineEntry());
        }

        public static final class Builder
                extends GeneratedMessageLite.Builder<TimelineEntry, TimelineEntry.Builder>
                implements TimelineEntryOrBuilder {
            private Builder() {
                super(TimelineEntry.defaultInstanceForBuilder());
            }
        }
    }
}
