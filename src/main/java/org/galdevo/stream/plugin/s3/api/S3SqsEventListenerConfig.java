/*
 * Declares the configuration record for a source that takes S3 bucket event notifications from an
 * SQS queue. It carries the two client resource names, the queue URL, an optional key prefix, a
 * content-download flag, and the receive batch size and wait time. Its annotations register the
 * source under a fixed name, with an implementation class given by name, and attach user-facing
 * documentation and a builder example. The compact constructor checks the two numeric settings, so
 * every instance, whether made by the builder or directly, has already passed those range checks.
 */
package org.galdevo.stream.plugin.s3.api;

import java.time.Duration;

import org.galdevo.stream.api.VoltEnvironment;
import org.galdevo.stream.processor.VoltSP;

/**
 * The implementation is named by a fully qualified class name inside a string, so the compiler
 * does not check it, and renaming or moving that class must be mirrored here by hand. The defaults
 * listed in the field documentation below are descriptive only: the record itself fills in
 * nothing, and the builder supplies those values.
 */
@VoltSP.Source(
        name = "s3-sqs-event-listener",
        implementation = "org.galdevo.stream.plugin.s3.S3SqsEventListener"
)
@VoltSP.Documentation(
    description = """
    The S3 SQS Event Listener receives Amazon S3 bucket notifications via an SQS queue.
     This approach is more efficient and real-time compared to polling-based solutions.
    
    The listener will read all messages from SQS.
     The listener can be configured with filtering prefix and
     if prefix doesn't match the message will not be processed, it will be deleted along all other processed messages.
    
    The metadata contains additional information about eventTime, eventType, versionId read from SQS.
    
    Prerequisites:
    1. Configure S3 bucket notifications to send events to an SQS queue
      A: Create SQS Queue: `aws sqs create-queue --queue-name s3-events-queue`
      B: Allow S3 to send messages to your queue (the `s3-events-queue`) by applying the policy
         ```
         {
           "Version": "2012-10-17",
           "Statement": [
             {
               "Effect": "Allow",
               "Principal": {
                 "Service": "s3.amazonaws.com"
               },
               "Action": "sqs:SendMessage",
               "Resource": "arn:aws:sqs:us-east-1:123456789012:s3-events-queue",
               "Condition": {
                 "ArnEquals": {
                   "aws:SourceArn": "arn:aws:s3:::your-bucket-name"
                 }
               }
             }
           ]
         }
         ```
      C: Configure S3 Bucket Notifications
         ```
         aws s3api put-bucket-notification-configuration \
             --bucket your-bucket-name \
             --notification-configuration '{
               "QueueConfigurations": [
                 {
                   "Id": "s3-sqs-notification",
                   "QueueArn": "arn:aws:sqs:us-east-1:123456789012:s3-events-queue",
                   "Events": ["s3:ObjectCreated:*", "s3:ObjectRemoved:*"],
                   "Filter": {
                     "Key": {
                       "FilterRules": [
                         {
                           "Name": "prefix",
                           "Value": "uploads/"
                         }
                       ]
                     }
                   }
                 }
               ]
             }
         ```
    2. Ensure the SQS queue has appropriate permissions to receive S3 notifications
    3. Configure IAM permissions for the application to read from the SQS queue
    
    The listener automatically handles:
    - SNS-wrapped messages (if S3 notifications go through SNS first)
    - Message deletion from the queue after successful processing
    - Event type mapping (ObjectCreated -> CREATED, ObjectRemoved -> DELETED)
    - Bucket and prefix filtering
    
    The `S3ObjectMessage` includes the following metadata:
    - `bucketName`: The name of the S3 bucket
    - `key`: The key (path) of the S3 object
    - `content`: The actual content of the S3 object as a ByteBuffer, can be null
    - `contentType`: The content type of the S3 object
    - `contentLength`: The size of the S3 object in bytes
    - `lastModified`: The timestamp when the S3 object was last modified
    - `eTag`: The entity tag of the S3 object
    - `metadata`: A map of user-defined metadata associated with the S3 object
    """,
    examples = {
        @VoltSP.Documentation.Example(
                language = VoltSP.ConfigurationLanguage.JAVA,
                inline = """

                ```java
                stream
                       .withName("Process S3 bucket events via SQS")
                       .consumeFromSource(
                               S3SqsEventListenerConfigBuilder.builder()
                                       .withS3ResourceName("s3-client")
                                       .withSqsResourceName("sqs-client")
                                       .withPrefix("uploads/")       // Optional filter
                                       .withMaxMessages(10)
                                       .withMaxWaitTime(Duration.ofSeconds(20))
                       )
                       .processWith(event -> {
                           // logic
                           return event;
                       })
                       .terminateWithSink(sink);
                ```
                """
        )
    }
)
public record S3SqsEventListenerConfig(
        @VoltSP.Documentation.Field(
                description = "The name of the S3 client resource.",
                required = true
        )
        String s3ResourceName,
    
        @VoltSP.Documentation.Field(
                description = "The name of the SQS client resource.",
                required = true
        )
        String sqsResourceName,

        @VoltSP.Documentation.Field(
                description = "The name of the SQS queue.",
                required = true
        )
        String queueUrl,
        
        @VoltSP.Documentation.Field(
                description = """
            Optional prefix filter. If specified, only events for objects with keys starting with this prefix will be processed.
            If null or empty, objects will not be filtered by prefix.
            """
        )
        String prefix,

        @VoltSP.Documentation.Field(
                description = "Whether to pull object's content into worker's memory. This can be expensive operation for big files.",
                defaultValue = "false"
        )
        boolean downloadContent,
    
        @VoltSP.Documentation.Field(
                description = "Maximum number of messages to receive in a single request (1-10).",
                defaultValue = "10"
        )
        Integer maxMessages,
        
        @VoltSP.Documentation.Field(
                description = "The duration for which the call waits for a message to arrive. Minimum 1 second.",
                defaultValue = "PT1M"
        )
        Duration maxWaitTime) {
    // Runs before the fields are assigned, so an invalid value throws VoltCriticalStateException
    // and no record is created. The three required strings are not checked here; the builder's
    // build method checks them.
    public S3SqsEventListenerConfig {
        // A null wait time is let through. Otherwise the duration is truncated to whole seconds
        // before the comparison, so Duration.ofMillis(999) gives 0 and is rejected, while
        // Duration.ofMillis(1500) gives 1 and passes.
        if(maxWaitTime != null && maxWaitTime.toSeconds() < 1) {
            throw new VoltEnvironment.VoltCriticalStateException("'maxWaitTime' cannot be smaller than 1 second.");
        }
        // The comparison unboxes the Integer, so a null maxMessages ends in a NullPointerException
        // rather than this message. The accepted range is 1 through 10 inclusive, so 0 and 11 both
        // fail.
        if(maxMessages < 1 || maxMessages > 10) {
            throw new VoltEnvironment.VoltCriticalStateException("'maxMessages' must be between 1 and 10");
        }
    }
}
