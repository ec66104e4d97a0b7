#!/usr/bin/env bash
# Starts the servers the starter needs, if they are not running yet:
# Redis on 127.0.0.1:6379 and Elasticsearch 6.8 (HTTP 9200, transport 9300).
set -euo pipefail
cd "$(dirname "$0")/.."
ES_VERSION=6.8.23
# outside the checkout, so that the elasticsearch user can reach it wherever the checkout lies
SERVERS=/var/tmp/bill-servers
ES_HOME=$SERVERS/elasticsearch-$ES_VERSION

if ! redis-cli ping >/dev/null 2>&1; then
  command -v redis-server >/dev/null || { apt-get update -qq && apt-get install -y -qq redis-server; }
  mkdir -p $SERVERS
  # its save file, dump.rdb, goes beside the servers, not into the checkout
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --dir $SERVERS
fi

if ! curl -s localhost:9200 >/dev/null; then
  if [ ! -d "$ES_HOME" ]; then
    command -v unzip >/dev/null || { apt-get update -qq && apt-get install -y -qq unzip; }
    mvn -q -B dependency:copy -Dartifact=org.elasticsearch.distribution.zip:elasticsearch-oss:$ES_VERSION:zip \
      -DoutputDirectory=$SERVERS
    unzip -q -o $SERVERS/elasticsearch-oss-$ES_VERSION.zip -d $SERVERS
    sed -i '/UseAVX/d' "$ES_HOME/config/jvm.options"
  fi
  # Elasticsearch refuses to run as root
  if [ "$(id -u)" = 0 ]; then
    id elasticsearch >/dev/null 2>&1 || useradd -r -M elasticsearch
    chown -R elasticsearch "$ES_HOME"
    RUN="runuser -u elasticsearch --"
  else
    RUN=""
  fi
  ES_JAVA_OPTS="-Xms256m -Xmx256m" $RUN "$ES_HOME/bin/elasticsearch" -d -Ediscovery.type=single-node
  for _ in $(seq 1 90); do
    curl -s localhost:9200 >/dev/null && break
    sleep 1
  done
fi
curl -s localhost:9200
