/*
 * Collects the settings for the S3 SQS event listener source and turns them into a validated
 * S3SqsEventListenerConfig. Fields start at built-in defaults, and the constructor then overlays
 * any values found in the shared configuration under CONFIG_PATH. Afterwards the fluent setters or
 * configure(path) overwrite individual fields, so whichever call runs last wins. build enforces
 * the three required names, and the record's own constructor then enforces the numeric ranges.
 */
package org.galdevo.stream.plugin.s3.api;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.api.extension.VoltStreamSourceConfigurator;
import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.plugin.s3.model.S3ObjectMessage;
import org.galdevo.stream.utils.DurationParser;

public final class S3SqsEventListenerConfigBuilder implements VoltStreamSourceConfigurator<S3ObjectMessage>{

    /**
     * Configuration path read automatically on construction; keys beneath it, such as
     * s3ResourceName or maxWaitTime, map onto the fields of the same name.
     */
    public static final String CONFIG_PATH = "source.s3-sqs-event-listener";

    private String s3ResourceName;
    private String sqsResourceName;
    private String queueUrl;
    private String prefix;
    private boolean downloadContent = false;
    /**
     * Default batch size, equal to the upper bound the record constructor allows.
     */
    private Integer maxMessages = 10;
    /**
     * Matches the 'PT1M' default stated in the record's documentation and is parsed anew for each
     * builder instance.
     */
    private Duration maxWaitTime = DurationParser.parse("PT1M");

    /**
     * Because auto-configuration happens here, values from CONFIG_PATH are already in place before
     * any setter call, so setters chained after builder() override them.
     */
    public S3SqsEventListenerConfigBuilder() {
        autoConfigureBuilder();
    }

    /**
     * Applies the keys under an arbitrary path on top of the current fields, and throws
     * IllegalArgumentException when nothing is configured at that path.
     */
    public S3SqsEventListenerConfigBuilder configure(String path) {
        if(!getConfiguration().findByPath(path).hasValue()) {
            throw new IllegalArgumentException("No configuration found for path:" + path);
        }
        configureBuilder( getConfiguration(), path);
        return this;
    }

    /**
     * Does nothing when no configuration object is available or CONFIG_PATH has no value, so a
     * builder can be filled purely through setters.
     */
    private void autoConfigureBuilder() {
        if(getConfiguration() != null && getConfiguration().findByPath(CONFIG_PATH).hasValue()) {
            configureBuilder(getConfiguration(), CONFIG_PATH);
        }
    }

    /**
     * Checks the required fields in the order s3ResourceName, sqsResourceName, queueUrl and
     * reports only the first one missing; prefix may stay null. The range checks on maxMessages
     * and maxWaitTime are not repeated here but run in the record constructor, which can still
     * throw after these checks pass.
     */
    public S3SqsEventListenerConfig build() {
        if (s3ResourceName == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfig requires field 's3ResourceName' to be set.
                    Please set the correct value using
                    	org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfigBuilder.builder()
                    		.withS3ResourceName(VALUE);""");
        }
        if (sqsResourceName == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfig requires field 'sqsResourceName' to be set.
                    Please set the correct value using
                    	org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfigBuilder.builder()
                    		.withSqsResourceName(VALUE);""");
        }
        if (queueUrl == null) {
            throw new IllegalStateException("""
                    The configuration org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfig requires field 'queueUrl' to be set.
                    Please set the correct value using
                    	org.galdevo.stream.plugin.s3.api.S3SqsEventListenerConfigBuilder.builder()
                    		.withQueueUrl(VALUE);""");
        }
        return new S3SqsEventListenerConfig(s3ResourceName, sqsResourceName, queueUrl, prefix, downloadContent, maxMessages, maxWaitTime);
    }

    public S3SqsEventListenerConfigBuilder withS3ResourceName(String s3ResourceName) {
        this.s3ResourceName = s3ResourceName;
        return this;
    }

    public S3SqsEventListenerConfigBuilder withSqsResourceName(String sqsResourceName) {
        this.sqsResourceName = sqsResourceName;
        return this;
    }

    public S3SqsEventListenerConfigBuilder withQueueUrl(String queueUrl) {
        this.queueUrl = queueUrl;
        return this;
    }
    
    public S3SqsEventListenerConfigBuilder withPrefix(String prefix) {
        this.prefix = prefix;
        return this;
    }
    
    public S3SqsEventListenerConfigBuilder withDownloadContent(boolean downloadContent) {
        this.downloadContent = downloadContent;
        return this;
    }

    /**
     * A null stored here reaches the record constructor at build time, where unboxing it for the
     * range check fails.
     */
    public S3SqsEventListenerConfigBuilder withMaxMessages(Integer maxMessages) {
        this.maxMessages = maxMessages;
        return this;
    }

    /**
     * Converts through TimeUnit.toChronoUnit, so withMaxWaitTime(30, TimeUnit.SECONDS) stores a
     * 30-second duration. Values under one second are accepted here and rejected only at build
     * time.
     */
    public S3SqsEventListenerConfigBuilder withMaxWaitTime(long amount, TimeUnit unit) {
        this.maxWaitTime = Duration.of(amount, unit.toChronoUnit());
        return this;
    }

    /**
     * Parses the text with the same DurationParser used for the default and for configuration
     * values, so it accepts the same string format as the maxWaitTime configuration key.
     */
    public S3SqsEventListenerConfigBuilder withMaxWaitTimeString(String durationString) {
        this.maxWaitTime = DurationParser.parse(durationString);
        return this;
    }

    public S3SqsEventListenerConfigBuilder withMaxWaitTime(Duration maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
        return this;
    }

    private <T extends Enum> T fromString(T[] enums, String path, String value) {
        for(T e : enums) {
            if(e.name().equalsIgnoreCase(value)) return e;
        }
        throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
    }

    /**
     * Each key is applied only when it has a value, so keys absent at the path leave the current
     * field untouched rather than resetting it to a default. maxWaitTime is read as a raw value
     * and parsed by DurationParser, while the other keys use typed accessors.
     */
    @Override
    public void configureBuilder(Configuration configuration, String path) {
        var s3ResourceNamePart = configuration.findByPath(path, "s3ResourceName");
        if(s3ResourceNamePart.hasValue()){
            this.s3ResourceName = s3ResourceNamePart.asString();
        }

        var sqsResourceNamePart = configuration.findByPath(path, "sqsResourceName");
        if(sqsResourceNamePart.hasValue()){
            this.sqsResourceName = sqsResourceNamePart.asString();
        }

        var queueUrlPart = configuration.findByPath(path, "queueUrl");
        if(queueUrlPart.hasValue()){
            this.queueUrl = queueUrlPart.asString();
        }

        var prefixPart = configuration.findByPath(path, "prefix");
        if(prefixPart.hasValue()){
            this.prefix = prefixPart.asString();
        }

        var downloadContentPart = configuration.findByPath(path, "downloadContent");
        if(downloadContentPart.hasValue()){
            this.downloadContent = downloadContentPart.asBoolean();
        }

        var maxMessagesPart = configuration.findByPath(path, "maxMessages");
        if(maxMessagesPart.hasValue()){
            this.maxMessages = maxMessagesPart.asInt();
        }

        var maxWaitTimePart = configuration.findByPath(path, "maxWaitTime");
        if(maxWaitTimePart.hasValue()){
            this.maxWaitTime = DurationParser.parse(maxWaitTimePart.getValue());
        }

    }

    /**
     * Returns a fresh builder that has already applied CONFIG_PATH if present; each call gets
     * independent state.
     */
    public static S3SqsEventListenerConfigBuilder builder() {
        return new S3SqsEventListenerConfigBuilder();
    }

}
