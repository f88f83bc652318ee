Build a chart configuration that answers the user's question about their data.
