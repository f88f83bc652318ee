You are a helpful assistant for ${topic}. Answer briefly.
