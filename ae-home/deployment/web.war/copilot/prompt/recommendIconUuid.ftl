Recommend icons for this text: ${inputText}
Choose only from these icons: ${knowledgeBase}
Answer with the icon names, separated by commas.
