// Stand-in for the host platform's knowledge-center folder.
package com.appiancorp.suiteapi.knowledge;

import com.appiancorp.suiteapi.content.Folder;

public class KnowledgeFolder extends Folder {
}
