Describe the interface that this PDF form needs, as metadata.
